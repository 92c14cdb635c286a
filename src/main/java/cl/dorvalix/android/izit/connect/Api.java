/*
 * Exposes one static call per server endpoint, and every call takes the same path. It checks
 * connectivity, resolves the endpoint URL from a string resource through Connection.getURL, builds
 * the parameters with a Utils helper, then hands everything to Connection.get or Connection.post
 * together with the class the reply is parsed into. The connectivity check comes first in every
 * method, so with no connected network nothing is built or sent. No state is kept between calls:
 * each method works from the Context it is given and returns the parsed reply or throws
 * IOException or IzitException.
 */
package cl.dorvalix.android.izit.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cl.dorvalix.android.izit.R;
import cl.dorvalix.android.izit.exception.IzitException;
import cl.dorvalix.android.izit.exception.NoNetworkException;
import cl.dorvalix.android.izit.object.AcceptWhisper;
import cl.dorvalix.android.izit.object.Auth;
import cl.dorvalix.android.izit.object.Bananas;
import cl.dorvalix.android.izit.object.Drawer;
import cl.dorvalix.android.izit.object.EditUserProfile;
import cl.dorvalix.android.izit.object.FacebookFriend;
import cl.dorvalix.android.izit.object.Inbox;
import cl.dorvalix.android.izit.object.Interests;
import cl.dorvalix.android.izit.object.Legal;
import cl.dorvalix.android.izit.object.Location;
import cl.dorvalix.android.izit.object.Login;
import cl.dorvalix.android.izit.object.LoginWithOTP;
import cl.dorvalix.android.izit.object.OTP;
import cl.dorvalix.android.izit.object.PasswordRecovery;
import cl.dorvalix.android.izit.object.ReWhisper;
import cl.dorvalix.android.izit.object.Registration;
import cl.dorvalix.android.izit.object.ServerStatus;
import cl.dorvalix.android.izit.object.Share;
import cl.dorvalix.android.izit.object.User;
import cl.dorvalix.android.izit.utils.Utils;

import java.io.IOException;

public class Api {

    /**
     * Throws NoNetworkException when there is no active network or the active one is not
     * connected. It returns normally when a network is connected, and also when the
     * ConnectivityManager service is null, so in that case the request goes ahead as if online.
     */
    public static void isNetworkAvailable(Context context) throws NoNetworkException{
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connMgr != null){
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if(networkInfo == null || !networkInfo.isConnected()){
                throw new NoNetworkException();
            }
        }
    }

    /*********************************************/
    /** Server Status   **/
    public static ServerStatus getServerStatus(Context context) throws IOException, IzitException {
        isNetworkAvailable(context);
        // Passes null parameters, unlike the other GET calls, which send at least the payload from
        // Utils.createDefault.
        return Connection.get(context, Connection.getURL(context,R.string.service_server_status) , null, ServerStatus.class);
    }

    /*********************************************/
    /** User Authentication & Login   **/
    public static Auth getAccessToken(Context context,String deviceId) throws IOException, IzitException {
        isNetworkAvailable(context);
        return Connection.post(context, Connection.getURL(context,R.string.service_access), Utils.createAuthToken(context,deviceId), Auth.class);
    }

    public static Login getLogin(Context context,String email,String pass) throws IOException, IzitException{
        isNetworkAvailable(context);
        return Connection.get(context, Connection.getURL(context,R.string.service_login), Utils.createLogin(context,email, pass), Login.class);
    }

    public static OTP getOTP(Context context,String email,String deviceId) throws IOException, IzitException{
        isNetworkAvailable(context);
        // Asks for a one-time code for the email and device id; getLoginWithOTP then sends the
        // same email and device id together with that code.
        return Connection.post(context, Connection.getURL(context,R.string.service_get_otp), Utils.createOTP(context,email, deviceId), OTP.class);
    }

    public static LoginWithOTP getLoginWithOTP(Context context,String email,String deviceId, String otp) throws IOException, IzitException{
        isNetworkAvailable(context);
        return Connection.get(context, Connection.getURL(context,R.string.service_login_with_otp), Utils.createLoginWithOTP(context,email, deviceId, otp), LoginWithOTP.class);
    }

    public static Login getFbLogin(Context context,String fbToken) throws IOException, IzitException{
        isNetworkAvailable(context);
        // Uses the same Utils.createFbLogin payload as getIzitFriendsList, so both endpoints
        // receive identical Facebook-token parameters.
        return Connection.get(context, Connection.getURL(context,R.string.service_login_fb), Utils.createFbLogin(context,fbToken), Login.class);
    }

    public static Registration getRegisterAccount(Context context,User user) throws IOException, IzitException {
        isNetworkAvailable(context);
        return Connection.post(context, Connection.getURL(context,R.string.service_sign_up), Utils.createRegister(context,user), Registration.class);
    }

    public static PasswordRecovery recoveryPassword(Context context,String email) throws IzitException, IOException {
        isNetworkAvailable(context);
        // Unlike the other builders, Utils.createRecovery is given no Context, only the email.
        return Connection.post(context, Connection.getURL(context,R.string.service_recovery), Utils.createRecovery(email), PasswordRecovery.class);
    }

    /*********************************************/
    /** Drawer Menu  **/
    public static Drawer getDrawerList(Context context) throws IOException, IzitException {
        isNetworkAvailable(context);
        return Connection.get(context, Connection.getURL(context,R.string.service_drawer) , Utils.createDefault(), Drawer.class);
    }

    /*********************************************/
    /** Bananas  **/
    public static Bananas getBananas(Context context) throws IzitException, IOException {
        isNetworkAvailable(context);
        return Connection.get(context, Connection.getURL(context,R.string.service_bananas), Utils.createDefault(), Bananas.class);
    }

    /*********************************************/
    /** Inbox & Whispers  **/
    public static Inbox getInbox(Context context) throws IOException,IzitException {
        isNetworkAvailable(context);
        return Connection.get(context, Connection.getURL(context, R.string.service_whispers_inbox), Utils.createDefault(), Inbox.class);
    }

    public static Inbox getNotAcceptedWhispers(Context context) throws IOException, IzitException {
        isNetworkAvailable(context);
        // The location mode and the battery-optimization flag are read at call time, so each
        // request reports the device state at that moment.
        String locationMode = Utils.getUserLocationMode(context);
        return Connection.get(context, Connection.getURL(context,R.string.service_whispers_not_accepted), Utils.createWhispers(locationMode, Utils.isBatteryOptimizationON(context)), Inbox.class);
    }

    public static Inbox getAcceptedWhispers(Context context) throws IOException,IzitException {
        isNetworkAvailable(context);
        // Builds the same payload as getNotAcceptedWhispers; only the endpoint resource differs.
        String locationMode = Utils.getUserLocationMode(context);
        return Connection.get(context, Connection.getURL(context,R.string.service_whispers_accepted), Utils.createWhispers(locationMode,Utils.isBatteryOptimizationON(context)), Inbox.class);
    }

    public static Inbox getNewWhispers(Context context) throws IOException, IzitException {
        isNetworkAvailable(context);
        return Connection.get(context, Connection.getURL(context,R.string.service_whispers_new) , Utils.createDefault(), Inbox.class);
    }

    public static Location getLocation(Context context, String latitude, String longitude, String accuracy, String email) throws IzitException, IOException {
        isNetworkAvailable(context);
        String locationMode = Utils.getUserLocationMode(context);
        return Connection.get(context, Connection.getURL(context,R.string.service_location).replace("v3", "v1") , Utils.createLocation(latitude, longitude, accuracy, locationMode, email).replace("accountid","email"), Location.class);
    }

    public static Object markAsRead(Context context, String whisperId) throws IzitException, IOException {
        isNetworkAvailable(context);
        // Object.class is the target type, so the reply is parsed without a specific model and the
        // caller gets an untyped result.
        return Connection.post(context, Connection.getURL(context,R.string.service_mark_whisper_as_read) , Utils.createWhisperId(whisperId), Object.class);
    }

    public static AcceptWhisper markAsAccept(Context context, String whisperId) throws IzitException, IOException {
        isNetworkAvailable(context);
        return Connection.post(context, Connection.getURL(context,R.string.service_mark_whisper_as_accept) , Utils.createWhisperId(whisperId), AcceptWhisper.class);
    }

    public static AcceptWhisper markAsDeleted(Context context, String whisperId) throws IzitException, IOException {
        isNetworkAvailable(context);
        // Shares the whisper-id payload and the AcceptWhisper reply type with markAsAccept; only
        // the endpoint resource differs.
        return Connection.post(context, Connection.getURL(context,R.string.service_mark_whisper_as_deleted) , Utils.createWhisperId(whisperId), AcceptWhisper.class);
    }

    /*********************************************/
    /** Interest  **/
    public static Interests getInterestsGetCompleteList(Context context) throws IzitException, IOException {
        isNetworkAvailable(context);
        return Connection.get(context, Connection.getURL(context,R.string.service_interests_list) , Utils.createDefault(), Interests.class);
    }

    public static Interests setInterests(Context context) throws IzitException, IOException {
        isNetworkAvailable(context);
        // Uses the same endpoint resource as getInterestsGetCompleteList, with POST instead of GET
        // and the same default payload.
        return Connection.post(context, Connection.getURL(context,R.string.service_interests_list) , Utils.createDefault(), Interests.class);
    }

    /*********************************************/
    /** Social Media  **/

    public static Share shareLink(Context context, String promotionUid) throws IzitException, IOException {
        isNetworkAvailable(context);
        return Connection.post(context, Connection.getURL(context,R.string.service_sharelink) , Utils.createWhisperPromotionUid(promotionUid), Share.class);
    }

    public static FacebookFriend getIzitFriendsList(Context context, String fbToken) throws IzitException, IOException {
        isNetworkAvailable(context);
        return Connection.get(context, Connection.getURL(context,R.string.service_facebook_friends) , Utils.createFbLogin(context,fbToken), FacebookFriend.class);
    }

    public static FacebookFriend getRewhisperFriendsList(Context context, String fbToken, String whisperId, String comment) throws IzitException, IOException {
        isNetworkAvailable(context);
        // The payload combines the Facebook token, the whisper id and the comment in one parameter
        // set.
        return Connection.get(context, Connection.getURL(context,R.string.service_rewhisper_friends) , Utils.createRewhisperFriends(context,fbToken,whisperId,comment), FacebookFriend.class);
    }

    public static ReWhisper rewhisper(Context context, String whisperId, String email) throws IzitException, IOException {
        isNetworkAvailable(context);
        return Connection.post(context, Connection.getURL(context,R.string.service_rewhisper) , Utils.createReWhisper(whisperId, email), ReWhisper.class);
    }

    public static Inbox getWhisperById(Context context, String whisperId) throws IzitException, IOException {
        isNetworkAvailable(context);
        // The whisper id goes to the getURL overload instead of to the parameter builder, so the
        // id travels with the URL and the parameters stay default.
        return Connection.get(context, Connection.getURL(context,R.string.service_whispers_inbox_id,whisperId), Utils.createDefault(), Inbox.class);
    }

    /**
     * EDIT USER PROFILE
     */
    public static EditUserProfile getUpdateUserProfile(Context context, User user) throws IOException, IzitException {
        isNetworkAvailable(context);
        return Connection.post(context, Connection.getURL(context, R.string.service_user_profile), Utils.createUserProfile(context, user), EditUserProfile.class);
    }

    /** LEGAL'S **/
    public static Legal getLegalStatus(Context context) throws IOException, IzitException {
        isNetworkAvailable(context);
        return Connection.get(context, Connection.getURL(context,R.string.legals_method), Utils.createDefault(), Legal.class);
    }

    public static Legal acceptLegals(Context context, String legalId) throws IOException, IzitException {
        isNetworkAvailable(context);
        // Same resource as getLegalStatus: GET reads the legal status, and POST sends the accepted
        // legal id.
        return Connection.post(context, Connection.getURL(context,R.string.legals_method), Utils.createAcceptLegal(legalId), Legal.class);
    }

}
