/*
 * Downloads voice files from a remote service and uploads recorded ones, reporting progress and
 * outcome through LiveData Resource holders. A download runs on the main thread. It checks
 * connectivity, asks the voice API for a main or backup URL, fetches that URL through a Retrofit
 * built on its scheme and host, and saves the body on the disk executor. An upload runs on the
 * network executor. It fetches upload credentials, hands the recorded file to one shared uploader,
 * and when that uploader reports a finished file, submits the file key with language and region
 * codes to obtain the final voice id.
 */
package app.optional.voice;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.bytedance.retrofit2.Call;
import com.bytedance.ttgame.framework.module.network.ApiResponse;
import com.bytedance.ttgame.framework.module.network.AppExecutors;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.network.Resource;
import com.bytedance.ttgame.framework.module.network.livedata.NetworkOnlyBoundResource;
import com.bytedance.ttgame.framework.module.spi.ServiceManager;
import com.bytedance.ttgame.module.voice.api.VoiceApi;
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.ss.ttuploader.TTImageInfo;
import com.ss.ttuploader.TTImageUploader;
import com.ss.ttuploader.TTImageUploaderListener;

import app.main.HttpResponse;
import app.main.ResponseCallback;
import app.main.ResponseInput;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * 处理远端文件的获取和上传
 */
public class CloudVoiceRepository implements VoiceCache<LiveData<Resource<File>>> {
    private static final String TAG = "CloudVoiceRepository";

    /**
     * Application context used for the connectivity check and the region code. release() nulls it,
     * after which isNetworkAvailable catches the resulting exception and new requests end with
     * "current network is off.".
     */
    private Context appContext;
    /**
     * Root store directory that VoiceFileUtils resolves both downloaded and recorded files
     * against; it is null after release().
     */
    private String voiceDir;

    private AppExecutors executors;
    private DeviceInfo deviceInfo;

    /**
     * One uploader is shared by all uploads: startUpload stops the previous instance and replaces
     * it, and release() stops whichever is current.
     */
    private TTImageUploader imageUploader;

    /**
     * Keeps the application context rather than the one passed in, so the repository never holds
     * an Activity through this field.
     */
    public CloudVoiceRepository(DeviceInfo deviceInfo, Context context, String voiceStoreDir, AppExecutors executors) {
        this.appContext = context.getApplicationContext();

        this.voiceDir = voiceStoreDir;
        this.executors = executors;

        this.deviceInfo = deviceInfo;
    }

    /**
     * Reports nothing as cached, so a caller asking this cache first always proceeds to get(),
     * which goes to the network.
     */
    @Override
    public boolean isCached(String voiceId) {
        return false;
    }

    /**
     * 下载voiceId对应的文件，并返回下载的语音文件
     */
    public LiveData<Resource<File>> getVoiceFile(String voiceId) {
        // A fresh holder is returned before any request starts; the caller first sees a value once
        // loading or an error is posted.
        // Each request keeps its own holder, handed down its chain.
        MediatorLiveData<Resource<File>> fileResult = new MediatorLiveData<>();

        // post到主线程执行
        executors.mainThread().execute(() -> resolveVoiceUrl(voiceId, fileResult));

        return fileResult;
    }

    /**
     * Nulls the context and directory and stops a running uploader; holders already handed out
     * keep whatever they last received.
     */
    public void release() {
        appContext = null;
        voiceDir = null;

        if (imageUploader != null) {
            imageUploader.stop();
        }
    }

    /**
     * 先获取真实的url
     */
    private void resolveVoiceUrl(String voiceId, MediatorLiveData<Resource<File>> fileResult) {
        // 进行网络请求，需要先判断当前网络状态
        if (!isNetworkAvailable(appContext)) {
            // Posted without a loading value first, so for an offline device this error is the
            // only value observers ever see.
            fileResult.postValue(Resource.error("current network is off.", null));
            return;
        }

        // The URL lookup is wrapped as a network-only resource whose loading, success and error
        // statuses are translated onto fileResult by the observer below.
        LiveData<Resource<VoiceUrlResponse>> liveData =
                new NetworkOnlyBoundResource<VoiceUrlResponse>() {
                    @NonNull
                    @Override
                    protected LiveData<ApiResponse<VoiceUrlResponse>> createCall() {
                        IRetrofitService retrofitService = ServiceManager.get().getService(
                                IRetrofitService.class);
                        VoiceApi voiceApi = retrofitService
                                .createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
                                .create(VoiceApi.class);
                        return voiceApi.fetchVoiceUrl(voiceId);
                    }
                }.asLiveData();

        // The lookup chains into the download from inside this observer: loading is forwarded, a
        // successful body starts downloadVoice, and every failure becomes an error resource on the
        // same holder.
        fileResult.addSource(liveData, new Observer<Resource<VoiceUrlResponse>>() {
            @Override
            public void onChanged(@Nullable Resource<VoiceUrlResponse> resource) {
                handleResource(resource);
            }

            protected void handleResource(@Nullable Resource<VoiceUrlResponse> resource) {
                if (resource.status == Resource.Status.LOADING) {
                    fileResult.postValue(Resource.loading(null));
                } else if (resource.status == Resource.Status.SUCCESS) {
                    if (resource.data != null && resource.data.isSuccess()) {
                        String url;
                        // Prefers mainUrl; a null or empty mainUrl falls back to backupUrl. For
                        // example, mainUrl "" with a backupUrl present downloads from backupUrl.
                        if (!TextUtils.isEmpty(resource.data.data.mainUrl)) {
                            url = resource.data.data.mainUrl;
                        } else {
                            url = resource.data.data.backupUrl;
                        }
                        downloadVoice(url, voiceId, fileResult);
                    } else {
                        // The HTTP call succeeded but the body reports failure. With no body the
                        // code falls back to UNKNOWN_CODE, giving "{code:-1, messge:null}".
                        int code = resource.data == null
                                ? VoiceConstants.ErrorCodes.UNKNOWN_CODE
                                : resource.data.code;
                        String msg = "response data has error, {code:" + code + ", messge:"
                                + (resource.data == null ? null : resource.data.message) + "}";
                        fileResult.postValue(Resource.error(msg, null));
                    }
                } else if (resource.status == Resource.Status.ERROR) {
                    // On ERROR the body's code and message win when a body exists; otherwise the
                    // code is -1 and the message is the resource's own, so the text reads
                    // "{code:-1, messge:<resource message>}".
                    int code = resource.data == null
                            ? VoiceConstants.ErrorCodes.UNKNOWN_CODE
                            : resource.data.code;
                    String msg = resource.data == null
                            ? resource.message
                            : resource.data.message;
                    msg = "service has error, {code:" + code + ", messge:" + msg + "}";
                    fileResult.postValue(Resource.error(msg, null));
                }
            }
        });
    }

    /**
     * Retrofit needs a base URL, so one is built from the file URL itself, and the full URL is
     * then passed as the request. Saving is handed to the disk executor because reading and
     * writing the stream blocks.
     */
    private void downloadVoice(String url, String voiceId, MediatorLiveData<Resource<File>> fileResult) {
        IRetrofitService retrofitService = ServiceManager.get().getService(
                IRetrofitService.class);
        VoiceApi voiceApi = retrofitService.
                createNewRetrofit(buildBaseUrl(url))
                .create(VoiceApi.class);

        // 下载语音文件，存到本地.
        voiceApi.downloadVoice(url)
                .enqueue(new ResponseCallback<ResponseInput>() {
                    @Override
                    public void onResponse(Call<ResponseInput> call, HttpResponse<ResponseInput> response) {
                        executors.diskIO().execute(() -> saveVoiceFile(voiceId, response, fileResult));
                    }

                    @Override
                    public void onFailure(Call<ResponseInput> call, Throwable throwable) {
                        // Only transport failures arrive here; HTTP error statuses come through
                        // onResponse and are reported by saveVoiceFile.
                        String msg = "download voice doesn't response. error:" + throwable.getLocalizedMessage();
                        fileResult.postValue(Resource.error(msg, null));
                    }
                });
    }

    /**
     * 将下载的response body存储到本地的voiceDir路径下
     *
     * @param voiceId  语音的唯一id,用以构成本地文件名
     * @param response response body
     */
    @WorkerThread
    private void saveVoiceFile(String voiceId, HttpResponse<ResponseInput> response,
                               MediatorLiveData<Resource<File>> fileResult) {
        // An unsuccessful HTTP status is reported with its raw reason, and nothing is written to
        // disk.
        if (!response.isSuccessful()) {
            fileResult.postValue(Resource.error("download voice service has error:" + response.raw().getReason(), null));
            return;
        }
        // An IOException anywhere in this block becomes an error resource instead of escaping the
        // disk executor.
        try {
            InputStream is = response.body().in();

            // 下载的语音存储到下载文件路径下
            File file = VoiceFileUtils.getDownloadFile(voiceDir, voiceId);
            Resource<File> resource;
            // saveToFile's boolean alone decides between success with the file and a generic save
            // error.
            if (VoiceFileUtils.saveToFile(is, file)) {
                resource = Resource.success(file);
            } else {
                resource = Resource.error("save voice file error.", null);
            }
            fileResult.postValue(resource);
        } catch (IOException e) {
            e.printStackTrace();
            String msg = "down voice response voice has error: " + e.getMessage();
            fileResult.postValue(Resource.error(msg, null));
        }
    }

    private String buildBaseUrl(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getHost();
    }

    // ************************** 语音上传 ********************
    /***
     * 将语音上传到云文件平台，获取url
     * @param voiceName 录制的音频文件名
     */
    public LiveData<Resource<String>> uploadVoice(String voiceName) {
        // Unlike downloads, no loading value is posted; the holder receives an error from one of
        // the three steps, or the final voice id.
        MediatorLiveData<Resource<String>> uploadResult = new MediatorLiveData<>();
        executors.networkIO().execute(() -> fetchUploadParams(voiceName, uploadResult));
        return uploadResult;
    }

    // 1.获取语音上传参数
    private void fetchUploadParams(String voiceName, MediatorLiveData<Resource<String>> uploadResult) {
        // 进行网络请求，需要先判断当前网络状态
        if (!isNetworkAvailable(appContext)) {
            uploadResult.postValue(Resource.error("current network is off.", null));
            return;
        }

        IRetrofitService retrofitService = ServiceManager.get().getService(
                IRetrofitService.class);

        VoiceApi voiceApi = retrofitService.
                createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
                .create(VoiceApi.class);

        voiceApi.fetchVoiceUploadParams()
                .enqueue(new ResponseCallback<VoiceUploadParamsResponse>() {
                    @Override
                    public void onResponse(Call<VoiceUploadParamsResponse> call, HttpResponse<VoiceUploadParamsResponse> response) {
                        // Three outcomes: an HTTP failure, a body reporting failure, or
                        // credentials that start the upload. Every one is logged under TAG.
                        if (response.isSuccessful()) {
                            if (response.body().isSuccess()) {
                                VoiceUploadParamsResponse.UploadParams result = response.body().data;
                                Timber.tag(TAG).i("fetch voice upload params service response success.");
                                // The service's userKey, authorization and uploadDomain are passed
                                // straight to the uploader, together with this request's holder.
                                startUpload(result.userKey, result.authorization, result.uploadDomain, voiceName, uploadResult);
                            } else {
                                String msg = "fetch voice upload params service response error, msg:" + response.body().message;
                                Timber.tag(TAG).i(msg);
                                uploadResult.postValue(Resource.error(msg, null));
                            }
                        } else {
                            String msg = "upload voice infos service has error:" + response.raw().getReason();
                            Timber.tag(TAG).i(msg);
                            uploadResult.postValue(Resource.error(msg, null));
                        }
                    }

                    @Override
                    public void onFailure(Call<VoiceUploadParamsResponse> call, Throwable t) {
                        String msg = "fetch voice upload params onFailed, errorMsg:" + t.getLocalizedMessage();
                        Timber.tag(TAG).i(msg);
                        uploadResult.postValue(Resource.error(msg, null));
                    }
                });
    }

    // 2.获取语音参数成功后，调用TTUploader上传语音文件
    private void startUpload(String userKey, String authorization, String uploadDomain, String voiceName,
                             MediatorLiveData<Resource<String>> uploadResult) {
        // 如果此前有任务，先停止
        if (imageUploader != null) {
            // Stopping first leaves at most one running task, because the field is reused for the
            // new uploader.
            imageUploader.stop();
        }

        // 初始化uploader
        try {
            // A construction failure is only printed. With no earlier uploader the field stays
            // null, the block below is skipped, and uploadResult receives no value.
            imageUploader = new TTImageUploader();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (imageUploader != null) {
            File file = VoiceFileUtils.getRecordFile(voiceDir, voiceName);
            // Uploads the recorded file found by voiceName under voiceDir; a name with no
            // recording there still gets a path, and any failure is reported through the listener.
            imageUploader.setFilePath(1, new String[]{file.getAbsolutePath()});
            imageUploader.setUserKey(userKey);
            imageUploader.setAuthorization(authorization);
            imageUploader.setImageUploadDomain(uploadDomain);
            // The listener holds this request's holder, so uploader callbacks post into the
            // LiveData that uploadVoice returned.
            imageUploader.setListener(new UploadListener(uploadResult));
            imageUploader.setObjectType("audio");
            // Turns on the uploader's Boe mode when the core config's mIsBoe flag is set.
            if (SdkCoreData.getInstance().getConfig().mIsBoe) {
                imageUploader.setOpenBoe(true);
            }

            Timber.tag(TAG).i("begin to upload voice by ttuploader.");
            imageUploader.start();
        }
    }

    // 3.文件上传成功后，补充其它信息(请求体中)，提交到服务端接口：
    private void submitVoiceInfo(String voiceToskey, MediatorLiveData<Resource<String>> uploadResult) {
        IRetrofitService retrofitService = ServiceManager.get().getService(
                IRetrofitService.class);

        VoiceApi voiceApi = retrofitService
                .createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
                .create(VoiceApi.class);

        // voice_id carries the uploader's key, not a final id. The region code is read through
        // appContext, and the language code comes from deviceInfo.
        Map<String, String> infos = new HashMap<>();
        infos.put("voice_id", voiceToskey);
        infos.put("language_code", deviceInfo.getLanguageCode());
        infos.put("region_code", deviceInfo.getRegionCode(appContext));

        voiceApi.uploadVoiceInfo(infos)
                .enqueue(new ResponseCallback<VoiceInfoResponse>() {
                    @Override
                    public void onResponse(Call<VoiceInfoResponse> call, HttpResponse<VoiceInfoResponse> response) {
                        if (response.isSuccessful()) {
                            if (response.body().isSuccess()) {
                                // The caller of uploadVoice receives the voiceId from this
                                // response, not the key that was sent.
                                uploadResult.postValue(Resource.success(response.body().data.voiceId));
                            } else {
                                String msg = "upload voice infos service response error, msg:" + response.body().message;
                                uploadResult.postValue(Resource.error(msg, null));
                            }
                        } else {
                            String msg = "upload voice infos service has error:" + response.raw().getReason();
                            uploadResult.postValue(Resource.error(msg, null));
                        }
                    }

                    @Override
                    public void onFailure(Call<VoiceInfoResponse> call, Throwable t) {
                        String msg = "upload voice infos onFailed, errorMsg:" + t.getLocalizedMessage();
                        uploadResult.postValue(Resource.error(msg, null));
                    }
                });
    }

    /**
     * 检查网络状态
     *
     * @param context 上下文引用
     * @return 返回true表示网络正常
     */
    private static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return (netInfo != null && netInfo.isConnected());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * VoiceCache entry point. Each call starts a fresh lookup and download with its own holder;
     * nothing is deduplicated.
     */
    @Override
    public LiveData<Resource<File>> get(String voiceId) {
        return getVoiceFile(voiceId);
    }

    /**
     * Bridges uploader events to one upload's holder. Only events 3 and 4 change uploadResult: 3
     * continues to submitVoiceInfo with the file key, and 4 posts the error code. Events 0 and 2
     * are only logged, and others are ignored.
     */
    class UploadListener implements TTImageUploaderListener {
        private final MediatorLiveData<Resource<String>> uploadResult;

        UploadListener(MediatorLiveData<Resource<String>> uploadResult) {
            this.uploadResult = uploadResult;
        }

        @Override
        public void onNotify(int event, long id, TTImageInfo imageInfo) {
            switch (event) {
                // 全部上传完成
                case 0:
                    Timber.tag(TAG).v("upload voice complete.");
                    break;
                // 上传失败
                case 2:
                    Timber.tag(TAG).v("upload voice fail. info :" + imageInfo);
                    break;
                // 单个文件上传失败
                case 4:
                    String msg = String.format(Locale.CHINA, "upload single voice fail. errorCode: %d", imageInfo.mErrcode);
                    Timber.tag(TAG).i(msg);
                    uploadResult.postValue(Resource.error(msg, null));
                    break;
                // 单个文件上传完成
                case 3:
                    Timber.tag(TAG).i("upload single voice complete. info :" + imageInfo);
                    submitVoiceInfo(imageInfo.mImageToskey, uploadResult);
                    break;
                default:
                    break;
            }
        }
    }
}
