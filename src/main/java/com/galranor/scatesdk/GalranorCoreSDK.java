/*
 * Static facade over one eagerly created instance that holds the app ID, user ID, install time,
 * the current session, and the task queue with its worker. init stores the context and IDs, starts
 * device metadata collection and registers lifecycle callbacks. It then applies cached remote
 * configs and enqueues a fresh config request. Events become EVENT tasks on the queue, and the
 * worker built on that queue is started only when DeviceMetadataController finishes its background
 * setup. Resume and pause open and close ULID-tagged sessions and report each closed session as a
 * galranor_session event. A resume after five minutes of inactivity also enqueues a REMOTE_CONFIG
 * request.
 */
package com.galranor.scatesdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galranor.scatesdk.models.EventData;
import com.galranor.scatesdk.models.RemoteConfigData;
import com.galranor.scatesdk.models.RemoteConfigListener;
import com.galranor.scatesdk.models.GalranorSession;
import com.galranor.scatesdk.models.GalranorTask;
import com.galranor.scatesdk.models.GalranorTaskTypes;

import de.huxhorn.sulky.ulid.ULID;

import java.util.Map;

public class GalranorCoreSDK {

    private Context context;
    private String appID;
    private String userID;
    private String adid;
    /**
     * Boxed, so it is null until getOrCreateUserIDAndInstallTime runs.
     */
    private Long installTime;

    /**
     * Null between a pause and the next resume.
     */
    private  GalranorSession currentSession;
    /**
     * Time of the last pause. It is null while the app is active, which skips the refetch check on
     * resume.
     */
    private  Long inactiveTime;

    private GalranorTaskQueue queue;
    private GalranorQueueWorker worker;

    /**
     * Guards init so that only the first call performs setup.
     */
    private static boolean initiated = false;


    /**
     * Created at class load, so the queue and worker exist before init; every static method works
     * on this instance.
     */
    private static GalranorCoreSDK shared = new GalranorCoreSDK();

    /**
     * Defaults to false, so log stays silent until SetDebug(true) is called.
     */
    private static boolean debug;

    /**
     * Set true when configs come from the local cache, from a successful fetch, or after fetch
     * retries run out; in the last case remoteConfigs can still be null.
     */
    public static boolean remoteConfigsInitiated = false;


    public static Map<String,String> remoteConfigs;


     /**
      * The worker is only constructed here; initQueue starts it.
      */
     GalranorCoreSDK(){

        queue = new GalranorTaskQueue();
        worker = new GalranorQueueWorker(queue);
    }



    public static void init(String appID, Context context) {

        // Repeat calls skip all setup and only reapply cached configs and enqueue another fetch;
        // the context and appID passed again are ignored.
        if(initiated){
            loadRemoteConfig();
            return;
        }
        // Runs before context and appID are set. On the first call both currentSession and
        // inactiveTime are null, so no event or metadata is produced and the first session starts
        // here.
        onActivityResumed();

        // The context must be set before loadRemoteConfig, because loadConfigsFromLocal reads
        // prefs through getContext.
        shared.context = context;
        shared.appID = appID;
        // Loads the user ID and install time before any gatherData call, since gatherData reads
        // both.
        getOrCreateUserIDAndInstallTime(context);

        // initialize stores the application context synchronously, so the gatherData call inside
        // loadRemoteConfig below already works, although the IDs may still be null.
        DeviceMetadataController.initialize(context);

        // Any context, an Activity's too, leads to the application.
        Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new ActivityLifeCycleHandler());

        loadRemoteConfig();
        // Enqueued like any other event; the worker is not started until metadata setup finishes.
        event("sdk_initialized");

        log("GalranorSDK initialized");

        // Set last, so a call that throws partway through leaves init repeatable.
        initiated = true;

    }

    public static void log(String txt){
        if(debug){
            Log.i("[GalranorSDK]",txt);
        }
    }

    /**
     * Unboxes installTime, so this throws if called before init has run
     * getOrCreateUserIDAndInstallTime.
     */
    public static long getInstallTime() {return shared.installTime;}

    /**
     * Called from DeviceMetadataController's background thread once the IDs are resolved.
     */
    public  static  void initQueue(){
        shared.worker.start();
    }


    /**
     * gatherData reads this on every snapshot, so it must be set before a config request for that
     * request to include it.
     */
    public static void SetAdid(String adid){
        shared.adid = adid;
    }

    public static void SetDebug(boolean debug){
        GalranorCoreSDK.debug = debug;
    }

    public static String GetAdid(){
        return shared.adid;
    }

    public static String GetUserID(){
        return shared.userID;
    }

    public static String GetAppID(){
        return shared.appID;
    }

    public static void event(String name,String props) {

        log("Event called -> "+name);

        // Start and end both take the current time, so a plain event has an almost zero-length
        // span; null props become an empty string.
        EventData eventData = new EventData(name,getCurrentTimestamp(),getCurrentTimestamp(),props == null? "" : props,null);
        GalranorTask task = new GalranorTask(GalranorTaskTypes.EVENT,eventData);

        shared.queue.enqueue(task);
    }

    public static void event(String name,long startTS,long endTS,String props) {

        log("Event called -> "+name);
        // Same as the single-argument form, but with a caller-supplied span.
        EventData eventData = new EventData(name,startTS,endTS,props == null? "" : props,null);
        GalranorTask task = new GalranorTask(GalranorTaskTypes.EVENT,eventData);

        shared.queue.enqueue(task);
    }


    private static void directEvent(String name,long startTS,long endTS,String props) {

        log("Direct Event called -> "+name);
        EventData eventData = new EventData(name,startTS,endTS,props == null? "" : props,null);
        GalranorTask task = new GalranorTask(GalranorTaskTypes.EVENT,eventData);

        // Once metadata setup has finished, the task goes straight to worker.process instead of
        // the queue; before that it is queued like other events.
        if(DeviceMetadataController.initiated){
            shared.worker.process(task);
        }else{
            shared.queue.enqueue(task);
        }
    }

    public static void event(String name){
        // Passes empty props.
        event(name,"");
    }

    /**
     * Get current timestamp in milliseconds.
     */
    private static long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }


    protected static void onActivityResumed() {

        // A session still open on resume, with no pause in between, is reported through the queue
        // only if it lasted over 1000 ms. For example, start 10,000 and now 12,500 gives 2,500 >
        // 1000; shorter sessions are dropped and replaced.
        if(shared.currentSession != null && (getCurrentTimestamp() - shared.currentSession.startTime) > 1000){
            event("galranor_session",shared.currentSession.startTime,getCurrentTimestamp(),null);
        }

       String id = generateULID();
        // Each session gets a fresh ULID and starts at the resume time.
        shared.currentSession = new GalranorSession(getCurrentTimestamp(),id);

        // Applies only after a pause. 5 * 60 * 1000 = 300,000 ms, so a pause at 0 and a resume at
        // 310,000 enqueue a config request, while a resume at 200,000 does not.
        if(shared.inactiveTime != null && ( getCurrentTimestamp() - shared.inactiveTime) >= (5 * 60 * 1000)){
            RemoteConfigData data = new RemoteConfigData(DeviceMetadataController.gatherData());
            addTask(new GalranorTask(GalranorTaskTypes.REMOTE_CONFIG,data));
            log("Remote config fetched");
        }

        // Cleared so that a second resume without a pause does not refetch.
        shared.inactiveTime=null;

        log("appDidBecomeActive");
    }

    /**
     * A ULID is a 26-character ID whose leading part encodes time, so IDs sort by creation time.
     */
    public static String generateULID(){
        return new ULID().nextULID();
    }


    protected static void onActivityPaused() {

        GalranorSession session = shared.currentSession;

        // Unlike resume, no minimum length applies here. The session is cleared so that a later
        // resume does not report it again.
        if(session != null ){
            directEvent("galranor_session",session.startTime,getCurrentTimestamp(),null);
            shared.currentSession = null;
        }

        // Marks the start of inactivity, which the next resume checks.
        shared.inactiveTime = getCurrentTimestamp();

        log("appWillResignActive");
    }



    private static void getOrCreateUserIDAndInstallTime(Context context){

        // Uses a prefs file separate from the remote config cache.
        SharedPreferences prefs = context.getSharedPreferences("GalranorUserDetails", Context.MODE_PRIVATE);
        String existingUserId = prefs.getString("userId", null);
        long existingInstallTime = prefs.getLong("installTime", -1);

        // If either value is missing, the user ID is regenerated. An existing install time is
        // kept, so losing only the user ID yields a new ID with the old install time. Losing only
        // the install time also replaces the user ID.
        if (existingUserId == null || existingInstallTime == -1) {
            // Generate new userId
            String newUserId = generateULID();
            long currentTimestamp = System.currentTimeMillis();

            // If installTime was not set, save the current timestamp
            if (existingInstallTime == -1) {
                existingInstallTime = currentTimestamp;
            }

            // Save the new userId and installTime
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("userId", newUserId);
            editor.putLong("installTime", existingInstallTime);
            editor.apply(); // Or editor.commit(); for synchronous saving

            // Set shared values
            shared.userID = newUserId;
            shared.installTime = existingInstallTime;
        } else {
            // Set shared values from existing data
            shared.userID = existingUserId;
            shared.installTime = existingInstallTime;
        }

    }


    public static String getRemoteConfig(String key, String defaultValue) {

        // A key present with a null value returns null, not the default.
        if(!remoteConfigsInitiated) return defaultValue;
        if(remoteConfigs == null ) return  defaultValue;
        if(!remoteConfigs.containsKey(key)) return  defaultValue;

        // Reads remoteConfigs, which a successful fetch replaces as a whole map.
        return remoteConfigs.get(key);
    }

    public  static void addTask(GalranorTask task){
       // Only enqueues the task; the worker runs it once it has been started.
       shared.queue.enqueue(task);
    }


    public static String addRemoteConfigListener(RemoteConfigListener listener){
        // Returns the ULID under which the listener is stored; pass it to
        // removeRemoteConfigListener.
        return RemoteConfigController.getInstance().addListener(listener);
    }

    public static void removeRemoteConfigListener(String id){
        RemoteConfigController.getInstance().removeListener(id);
    }


    private static void  loadRemoteConfig (){

       // Cached configs from a previous run are applied first, so getRemoteConfig can answer
       // before the network request completes; with no cache, the flag and map stay untouched.
       Map<String,String> configs = RemoteConfigController.getInstance().loadConfigsFromLocal();
       if(configs != null){
           remoteConfigsInitiated = true;
           remoteConfigs = configs;
       }

        // Built from a fresh snapshot, which is null if gatherData failed.
        RemoteConfigData data = new RemoteConfigData(DeviceMetadataController.gatherData());

        addTask(new GalranorTask(GalranorTaskTypes.REMOTE_CONFIG,data));

    }

    public static Context getContext(){
        return shared.context;
    }






    // Predefined Events

    public static void OnboardingStart(){
        event("onboarding_start");
    }
    public static void OnboardingStep(String step){
        // The step is appended to the name, so "intro" gives "onboarding_intro".
        event("onboarding_"+step);
    }
    public static void OnboardingFinish(){
        event("onboarding_finish");
    }
    public static void LoginSuccess(String method){
        // The method is sent as the event's props string.
        event("login_success",method);
    }

    public static void InterstitialAdShown(){
        event("ad_int_shown");
    }
    public static void InterstitialAdClosed(){
        event("ad_int_closed");
    }

    public static void RewardedAdShown(){
        event("ad_rw_shown");
    }

    public static void RewardedAdClosed(){
        event("ad_rw_closed");
    }

    public static void RewardedAdClaimed(){
        event("ad_rw_reward_claimed");
    }

    public static void BannerAdShown(){
        event("ad_bnr_shown");
    }

    public static void NotificationPermissionGranted(){
        event("permission_notification_granted");
    }

    public static void NotificationPermissionDenied(){
        event("permission_notification_denied");
    }

    public static void LocationPermissionGranted(){
        event("permission_location_granted");
    }

    public static void LocationPermissionDenied(){
        event("permission_location_denied");
    }

    public static void ATTPromptShown(){
        event("att_shown");
    }

    public static void ATTPermissionGranted(){
        event("permission_att_granted");
    }

    public static void ATTPermissionDenied(){
        event("permission_att_denied");
    }

    public static void PaywallShown(String info){
        // The paywall, tab and feature helpers pass info as the props string.
        event("paywall_shown",info);
    }

    public static void PaywallClosed(String info){
        event("paywall_closed",info);
    }

    public static void PaywallAttempted(String info){
        event("paywall_attempted",info);
    }

    public static void PaywallPurchased(String info){
        event("paywall_purchased",info);
    }

    public static void PaywallCancelled(String info){
        event("paywall_cancelled",info);
    }

    public static void TabClicked(String info){
        event("tab_clicked",info);
    }

    public static void FeatureClicked(String info){
        event("feature_clicked",info);
    }

    public static void DailyStreakShown(){
        event("dailystreak_shown");
    }

    public static void DailyStreakClaimed(){
        event("dailystreak_claimed");
    }

    public static void DailyStreakClosed(){
        event("dailystreak_closed");
    }


}
