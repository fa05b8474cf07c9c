package com.bytedance.ttgame.module.voice.api;

import android.arch.lifecycle.LiveData;

import com.bytedance.retrofit2.Call;
import com.bytedance.ttgame.framework.module.network.ApiResponse;

import java.util.Map;

import app.main.ResponseInput;
import app.optional.voice.VoiceInfoResponse;
import app.optional.voice.VoiceUploadParamsResponse;
import app.optional.voice.VoiceUrlResponse;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * SDK服务端的语音接口
 */
public interface VoiceApi {

    @GET("voice/url")
    LiveData<ApiResponse<VoiceUrlResponse>> fetchVoiceUrl(@Query("voice_id") String voiceId);

    @GET
    Call<ResponseInput> downloadVoice(@Url String url);

    @GET("voice/upload_params")
    Call<VoiceUploadParamsResponse> fetchVoiceUploadParams();

    @FormUrlEncoded
    @POST("voice/info")
    Call<VoiceInfoResponse> uploadVoiceInfo(@FieldMap Map<String, String> infos);
}
