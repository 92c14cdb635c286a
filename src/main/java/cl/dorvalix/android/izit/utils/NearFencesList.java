/*
 * Holds a list of NearFence objects, reads and writes it as a JSON array through Gson, and
 * compares it with fences saved earlier. ignore parses the saved fences from SaveVariablesUtils
 * and collects the ids of fences that appear in both lists with the same id, latitude, longitude
 * and radius. deleteFences removes those unchanged ids from the saved id set. addFences removes
 * them from this list's ids and returns the matching fences. The saved data is read again on every
 * call.
 */
package cl.dorvalix.android.izit.utils;

import android.content.Context;

import cl.dorvalix.android.izit.object.NearFence;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NearFencesList {

    private static final String TAG = NearFencesList.class.getSimpleName();

    private List<NearFence> nearFences;

    public NearFencesList(){
        nearFences = new ArrayList<>();
    }

    /**
     * Parses a JSON array of NearFence into a list that add and addAll can grow.
     */
    public NearFencesList(String json) {
        Gson gson = new Gson();
        Type nearFenceType = new TypeToken<NearFence[]>() {
        }.getType();
        // A null or empty json makes Gson return null, and Arrays.asList then throws
        // NullPointerException. ignore catches that and treats it as no saved fences.
        nearFences = new ArrayList<>(Arrays.asList((NearFence[]) gson.fromJson(json, nearFenceType)));
    }

    public void add(NearFence nearFence) {
        nearFences.add(nearFence);
    }

    public void addAll(NearFencesList fencesList) {
        nearFences.addAll(fencesList.getNearFences());
    }

    public List<NearFence> getNearFences() {
        return nearFences;
    }

    public void setNearFences(List<NearFence> nearFences) {
        this.nearFences = nearFences;
    }

    public int size() {
        if (nearFences == null) {
            return 0;
        }
        return nearFences.size();
    }

    /**
     * Duplicate ids collapse into one entry.
     */
    public Set<String> getIds() {
        Set<String> ids = new HashSet<>();
        for (NearFence fence : getNearFences()) {
            ids.add(fence.getId());
        }
        return ids;
    }

    private Set<String> ignore(Context context) {
        List<NearFence> fences = new ArrayList<>();
        NearFencesList saved;
        // Any failure while reading or parsing the saved fences counts as having none, so no id is
        // ignored.
        try {
            saved = new NearFencesList(SaveVariablesUtils.getFences(context));
        } catch (Exception e) {
            Log.e(TAG, "ignore: exception: " + e);
            saved = new NearFencesList();
        }
        if (saved.size() == 0) {
            return new HashSet<>();
        }
        for (NearFence sf : saved.getNearFences()) {
            for (NearFence cf : getNearFences()) {
                if (sf == null || cf == null) {
                    continue;
                }
                // A fence that keeps its id but has moved or changed radius does not match, so it
                // appears both in deleteFences' result and in addFences' result.
                if (cf.getId().equals(sf.getId()) &&
                        cf.getLat().equals(sf.getLat()) &&
                        cf.getLon().equals(sf.getLon()) &&
                        cf.getRadius() == sf.getRadius()) {
                    fences.add(cf);
                }
            }
        }
        Set<String> ids = new HashSet<>();
        for (NearFence f : fences) {
            ids.add(f.getId());
        }
        return ids;
    }

    /**
     * Example: saved fences A at p and B at q, current fences A at p, B at q2 and C. ignore gives
     * {A}, so this returns the saved ids minus A, which is {B} when the saved ids are {A, B}.
     */
    public Set<String> deleteFences(Context context) {
        Set<String> current;
        Set<String> ignore = ignore(context);
        try {
            current = SaveVariablesUtils.getFencesIds(context);
        } catch (Exception e) {
            e.printStackTrace();
            return new HashSet<>();
        }
        if (current != null) {
            for (String i : ignore) {
                current.remove(i);
            }
        } else {
            return new HashSet<>();
        }
        return current;
    }

    public List<NearFence> addFences(Context context) {
        Set<String> newIds;
        Set<String> ignore = ignore(context);
        try {
            newIds = this.getIds();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        if (newIds != null) {
            for (String i : ignore) {
                newIds.remove(i);
            }
        } else {
            return new ArrayList<>();
        }
        List<NearFence> newFences = new ArrayList<>();
        // The nested loop keeps this list's order. Two fences sharing a new id are both returned,
        // since each fence matches at most one id in the set.
        for (NearFence f : getNearFences()) {
            for (String i : newIds) {
                if (f.getId().equals(i)) {
                    newFences.add(f);
                }
            }
        }
        return newFences;
    }

    @Override
    public String toString() {
        // An empty list gives an empty string rather than an empty JSON array.
        String values = "";
        if (nearFences.size() > 0) {
            values = new Gson().toJson(nearFences.toArray(new NearFence[nearFences.size()]));
        }
        return values;
    }
}
