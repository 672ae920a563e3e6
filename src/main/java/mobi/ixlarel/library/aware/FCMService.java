package mobi.ixlarel.library.aware;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * The app's Firebase messaging service. A message sent to the wake-up topic starts the app's
 * process, so its subscribers need no handling of their own.
 */
public class FCMService extends FirebaseMessagingService {

    public static final String TOPIC_WAKEUP = "wakeup";

    public static void subscribeWakeupTopic() {
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_WAKEUP);
    }
}
