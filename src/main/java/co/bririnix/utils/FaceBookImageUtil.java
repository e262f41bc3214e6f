/*
 * Fetches a Facebook user's albums and then every album's photos through the Graph API, storing
 * them in the session's fbAlbumList and posting an EventBusPendFaceBookImage with the outcome.
 * retriveAlbum rebuilds the list from the albums response and, on success with at least one album,
 * fires one asynchronous photos request per album. Each photos callback fills its album's photo
 * list and then calls checkIfAllPhotosLoaded, which counts responses in loadedTimes; when the
 * count equals the album count it posts true unless photoLoadFailed was set, then resets both.
 * Failures post false at once, so one round can yield several false events.
 */
package co.bririnix.utils;

import android.os.Bundle;

import co.bririnix.UserSession;
import co.bririnix.models.EventBusPendFaceBookImage;
import co.bririnix.models.FaceBookAlbumModel;
import co.bririnix.models.FaceBookImageModel;
import co.bririnix.models.FaceBookImageSizeModel;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceBookImageUtil {
    private static volatile FaceBookImageUtil instance;
    /**
     * Number of album photo responses handled in the current round, successful or failed; it is
     * compared against the size of fbAlbumList and set back to 0 when it reaches it.
     */
    private static int loadedTimes = 0;
    /**
     * True once any album photo response in the current round has failed.
     */
    private static boolean photoLoadFailed = false;
    /**
     * Timeout in milliseconds for each photos request batch; albumTimeOut does the same for the
     * albums request.
     */
    private static final int singleImageTimeOut = 30000;
    private static final int albumTimeOut = 30000;

    /**
     * True only when the album list is non-empty and the response counter equals its size; a null
     * or empty list gives false before the counter is read. checkIfAllPhotosLoaded sets the
     * counter back to 0 in the same step that reaches the count.
     */
    public static boolean validateImageLoad() {
        if (UserSession.getSession().fbAlbumList == null || UserSession.getSession().fbAlbumList.size() == 0) {
            return false;
        }
        return loadedTimes == UserSession.getSession().fbAlbumList.size();
    }

    public static void setLoadedTimes(int loadedTimes) {
        FaceBookImageUtil.loadedTimes = loadedTimes;
    }

    public static int getLoadedTimes() {
        return loadedTimes;
    }

    /**
     * Needs a non-null fbAlbumList, since it is cleared first; the callback runs asynchronously,
     * so the list stays empty until the albums response arrives.
     */
    public static void retriveAlbum(final AccessToken accessToken, String profileUserId){
        UserSession.getSession().fbAlbumList.clear();
        GraphRequest request = new GraphRequest(
                accessToken,
                "/" + profileUserId + "/albums",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        /* handle the result */
                        Log.e(this.getClass(),"Facebook Albums: "+response.toString());
                        try {
                            // A Graph error posts false and returns without touching the list,
                            // which stays empty after the clear above.
                            if(response.getError()==null) {
                                JSONObject graphObject = response.getJSONObject();
                                // A response without a data key adds no albums, so the check after
                                // this block posts false.
                                if(graphObject.has("data")){
                                    JSONArray albumArray = graphObject.optJSONArray("data");
                                    for (int i=0;i < albumArray.length();i++){
                                        FaceBookAlbumModel faceBookAlbumModel=new FaceBookAlbumModel();
                                        // Each album needs created_time, name and id; a missing
                                        // one throws JSONException, which posts false and returns,
                                        // leaving albums parsed before it in the list but starting
                                        // no photo requests.
                                        faceBookAlbumModel.setCreated_time(albumArray.getJSONObject(i).getString("created_time"));
                                        faceBookAlbumModel.setAlbum_name(albumArray.getJSONObject(i).getString("name"));
                                        faceBookAlbumModel.setAlbum_id(albumArray.getJSONObject(i).getString("id"));
                                        UserSession.getSession().fbAlbumList.add(faceBookAlbumModel);
                                    }
                                }
                            }
                            else {
                                EventBus.getDefault().post(new EventBusPendFaceBookImage(false));
                                Log.e(this.getClass(),response.getError().toString());
                                return;
                            }
                        } catch (JSONException e) {
                            EventBus.getDefault().post(new EventBusPendFaceBookImage(false));
                            e.printStackTrace();
                            return;
                        }

                        // Reached on success only. An empty album list ends here
                        // with a false event, and no photo requests go out.
                        if(UserSession.getSession().fbAlbumList!=null&&UserSession.getSession().fbAlbumList.size()>0) {
                            // The session list itself is passed, so each photos callback works on
                            // an element of the same list whose size ends the round.
                            getFaceBookImagesForAllAlbum(UserSession.getSession().fbAlbumList, accessToken);
                        }
                        else {
                            EventBus.getDefault().post(new EventBusPendFaceBookImage(false));
                        }
                    }
                }
        );

        // The single request runs inside a batch, which carries the timeout and executes it
        // asynchronously.
        GraphRequestBatch graphRequestBatch = new GraphRequestBatch(request);
        graphRequestBatch.setTimeout(albumTimeOut);
        graphRequestBatch.executeAsync();
    }

    private static void getFaceBookImagesForAllAlbum(List<FaceBookAlbumModel> list, AccessToken accessToken) {
        for (FaceBookAlbumModel faceBookAlbumModel : list) {
            getFacebookImages(faceBookAlbumModel,accessToken);
        }
    }

    /**
     * Public, so one album can be loaded alone; its response still goes through
     * checkIfAllPhotosLoaded and counts toward loadedTimes. Photos are appended to the model's
     * existing list, so calling this twice for one album adds each photo twice.
     */
    public static void getFacebookImages(final FaceBookAlbumModel facebookAlbumModel, AccessToken accessToken){
        Bundle params = new Bundle();
        // Asks only for the images field of each photo; the callback also reads each photo's id.
        params.putString("fields", "images");
        GraphRequest request = new GraphRequest(
                accessToken,
                "/" + facebookAlbumModel.getAlbum_id() + "/photos",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        /* handle the result */
                        Log.e(this.getClass(),"Facebook Photos response: "+response);
                        try {
                            if(response.getError()==null) {
                                JSONObject graphObject = response.getJSONObject();
                                if(graphObject.has("data")){
                                    JSONArray imageArray = graphObject.optJSONArray("data");
                                    for (int i=0;i < imageArray.length();i++){
                                        FaceBookImageModel faceBookImageModel=new FaceBookImageModel();
                                        JSONObject imageObject = imageArray.getJSONObject(i);
                                        JSONArray imageSizeArray = imageObject.getJSONArray("images");
                                        // Photo ids are long numbers beyond int range, kept as given.
                                        // getString throws on a missing id, and the catch below
                                        // then reports failure for the whole album.
                                        faceBookImageModel.setImageId(imageObject.getString("id"));
                                        // An empty images array leaves the size list empty, but
                                        // the photo is still added below.
                                        if (imageSizeArray.length() > 0) {
                                            for (int j = 0; j < imageSizeArray.length(); j++) {
                                                // Each size entry needs source, height and width; a
                                                // missing key throws, and the catch below marks the
                                                // whole album failed while keeping photos already
                                                // added.
                                                faceBookImageModel.getImagesInDifferentSize().add(new FaceBookImageSizeModel(imageSizeArray.getJSONObject(j).getString("source"),
                                                        imageSizeArray.getJSONObject(j).getInt("height"),
                                                        imageSizeArray.getJSONObject(j).getInt("width")));
                                            }
                                        }
                                        facebookAlbumModel.getPhotos().add(faceBookImageModel);
                                    }
                                }
                            }
                            else {
                                // Setting this stops checkIfAllPhotosLoaded from posting true for
                                // the round; the false event is posted here once per failing
                                // album.
                                photoLoadFailed = true;
                                EventBus.getDefault().post(new EventBusPendFaceBookImage(false));
                                Log.e(this.getClass(),response.getError().toString());
                            }
                        } catch (Exception e) {
                            photoLoadFailed = true;
                            EventBus.getDefault().post(new EventBusPendFaceBookImage(false));
                            e.printStackTrace();
                        }
                        // Runs after success and after both failure paths, so each album response
                        // counts once toward loadedTimes and the round can finish even when some
                        // albums fail.
                        checkIfAllPhotosLoaded(facebookAlbumModel);
                    }
                }
        );

        GraphRequestBatch graphRequestBatch = new GraphRequestBatch(request);
        graphRequestBatch.setTimeout(singleImageTimeOut);
        graphRequestBatch.executeAsync();
    }

    /**
     * Called once per album response. With 3 albums, the third call lifts loadedTimes to 3, posts
     * true if no album failed and resets it to 0.
     */
    private static void checkIfAllPhotosLoaded(FaceBookAlbumModel facebookAlbumModel) {
        // Replaces the list entry with the same album id by the given model; when the model came
        // from the list, this sets an element to itself.
        for (int i = 0; i < UserSession.getSession().fbAlbumList.size(); i++) {
            if(UserSession.getSession().fbAlbumList.get(i).getAlbum_id().equals(facebookAlbumModel.getAlbum_id())){
                UserSession.getSession().fbAlbumList.set(i,facebookAlbumModel);
            }
        }
        // Counts this response; with three albums and the second failing, the third call reaches
        // 3, skips the true event and clears photoLoadFailed for the next round.
        loadedTimes++;
        if(loadedTimes==UserSession.getSession().fbAlbumList.size()){
            if (!photoLoadFailed) {
                EventBus.getDefault().post(new EventBusPendFaceBookImage(true));
            }
            photoLoadFailed = false;
            loadedTimes=0;
        }
    }
}
