// Stand-in for AndroidUtilCode's PermissionUtils (1.x API): asks the system for the permissions
// (or permission groups) that the manifest declares, through a headless fragment on the top
// activity, and reports the result to a FullCallback.
package com.blankj.utilcode.util;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PermissionUtils {

    /** The permissions of each group the app asks for. */
    private static final Map<String, String[]> GROUPS = new HashMap<>();

    static {
        GROUPS.put(Manifest.permission_group.CAMERA, new String[]{Manifest.permission.CAMERA});
        GROUPS.put(Manifest.permission_group.STORAGE, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        GROUPS.put(Manifest.permission_group.CONTACTS, new String[]{
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS});
        GROUPS.put(Manifest.permission_group.PHONE, new String[]{
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.ADD_VOICEMAIL, Manifest.permission.USE_SIP,
                Manifest.permission.PROCESS_OUTGOING_CALLS});
        GROUPS.put(Manifest.permission_group.LOCATION, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
        GROUPS.put(Manifest.permission_group.MICROPHONE, new String[]{Manifest.permission.RECORD_AUDIO});
    }

    private final Set<String> permissions = new LinkedHashSet<>();
    private OnRationaleListener rationale;
    private FullCallback callback;

    private PermissionUtils(String... permissionsOrGroups) {
        List<String> declared = declaredPermissions();
        for (String name : permissionsOrGroups) {
            String[] members = GROUPS.get(name);
            for (String permission : members != null ? members : new String[]{name}) {
                if (declared.contains(permission)) {
                    permissions.add(permission);
                }
            }
        }
    }

    /** Takes permission names or group names ("android.permission-group.X"). */
    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils rationale(OnRationaleListener listener) {
        rationale = listener;
        return this;
    }

    public PermissionUtils callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Reports at once when everything is granted. Otherwise shows the rationale first if the
     * system says one is due, then asks for the missing permissions.
     */
    public void request() {
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        final Activity activity = ActivityUtils.getTopActivity();
        // When no activity is tracked, this stub reports the permissions as they stand and never
        // asks. The library starts its own activity from the application context instead.
        if (missing.isEmpty() || activity == null) {
            report(activity, false);
            return;
        }
        if (rationale != null) {
            for (String permission : missing) {
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    rationale.rationale(new OnRationaleListener.ShouldRequest() {
                        @Override
                        public void again(boolean again) {
                            if (again) {
                                ask(activity, missing);
                            } else {
                                report(activity, false);
                            }
                        }
                    });
                    return;
                }
            }
        }
        ask(activity, missing);
    }

    private void ask(Activity activity, List<String> missing) {
        RequestFragment fragment = new RequestFragment();
        fragment.owner = this;
        fragment.missing = missing.toArray(new String[0]);
        // Unlike AndroidUtilCode, whose 1.x version asks from its own transparent
        // PermissionActivity, this stub asks through a headless fragment added to the top
        // activity.
        activity.getFragmentManager().beginTransaction().add(fragment, RequestFragment.TAG).commitAllowingStateLoss();
    }

    /** A denied permission whose rationale is no longer offered after asking is denied forever. */
    private void report(Activity activity, boolean asked) {
        if (callback == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> deniedForever = new ArrayList<>();
        for (String permission : permissions) {
            if (isGranted(permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
                if (asked && activity != null && !activity.shouldShowRequestPermissionRationale(permission)) {
                    deniedForever.add(permission);
                }
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted);
        } else {
            callback.onDenied(deniedForever, denied);
        }
    }

    private static boolean isGranted(String permission) {
        // The library counts every permission as granted below Android 6.0. This stub always calls
        // Context.checkSelfPermission, which exists only from API 23.
        return Utils.getApp().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static List<String> declaredPermissions() {
        try {
            PackageInfo info = Utils.getApp().getPackageManager()
                    .getPackageInfo(Utils.getApp().getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                return Arrays.asList(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return Collections.emptyList();
    }

    /** Asks the system for the permissions and takes the answer, then removes itself. */
    public static class RequestFragment extends Fragment {

        static final String TAG = "PermissionUtils";
        PermissionUtils owner;
        String[] missing;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (owner == null) {
                // Recreated by the system without its request: nothing left to ask.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(missing, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            owner.report(activity, true);
        }
    }

    public interface OnRationaleListener {

        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            /** true asks the system now; false reports the permissions as they stand. */
            void again(boolean again);
        }
    }

    public interface FullCallback {

        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }
}
