package mobi.ixlarel.library.aware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.awareness.fence.FenceState;

/**
 * Receives every fence state change of Aware's pending intent. Only the driving fence is handled:
 * its true and false states switch the driving mode, an unknown state is ignored.
 */
public class AwareReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        FenceState fenceState = FenceState.extract(intent);

        if (Aware.KEY_DRIVING_FENCE.equals(fenceState.getFenceKey())) {
            switch (fenceState.getCurrentState()) {
                case FenceState.TRUE:
                    Aware.get().setDrivingMode(true);
                    break;
                case FenceState.FALSE:
                    Aware.get().setDrivingMode(false);
                    break;
            }
        }
    }
}
