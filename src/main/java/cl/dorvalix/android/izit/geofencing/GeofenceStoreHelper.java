/*
 * Persists a list of NearFence objects as one serialized string through SaveVariablesUtils and
 * reads it back. The context passed in is its only state; after onDestroy clears it, later calls
 * pass null to SaveVariablesUtils.
 */
package cl.dorvalix.android.izit.geofencing;

import android.content.Context;

import cl.dorvalix.android.izit.object.NearFence;
import cl.dorvalix.android.izit.utils.SaveVariablesUtils;
import cl.dorvalix.android.izit.utils.SerializeObject;

import java.util.ArrayList;

class GeofenceStoreHelper {
    private Context context;

    GeofenceStoreHelper(Context context) {
        this.context = context;
    }

    void saveGeofences(ArrayList<NearFence> nearFences) {
        String geofences = SerializeObject.objectToString(nearFences);
        SaveVariablesUtils.saveGeofences(context, geofences);
    }

    ArrayList<NearFence> getGeofences() {
        String serializedNearFences = SaveVariablesUtils.getGeofences(context);
        // validation for any error
        if (serializedNearFences == null || serializedNearFences.equalsIgnoreCase(""))
            return new ArrayList<>();

        // A stored value that does not deserialize to an ArrayList gives an empty list, as nothing
        // stored does, so the result is never null; the cast does not check element types.
        Object object = SerializeObject.stringToObject(serializedNearFences);
        if (object instanceof ArrayList)
            return (ArrayList<NearFence>) object;
        return new ArrayList<>();
    }

    void removeGeofences() {
        SaveVariablesUtils.removeGeofences(context);
    }

    void onDestroy() {
        context = null;
    }

}
