/*
 * Stand-in for androidx.appcompat's AppCompatActivity (not served here as a jar): a plain Activity
 * with registerForActivityResult. A launch hands on to the framework's requestPermissions (for a
 * permission request) or startActivityForResult, and the answer comes back through the registered
 * callback.
 */
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;

public class AppCompatActivity extends Activity {
    private interface Pending {
        void deliver(int resultCode, Intent data);
    }

    private final SparseArray<Pending> pending = new SparseArray<>();
    private int nextRequestCode = 0xA000;

    /**
     * This stub registers at any time, with no lifecycle check, and never unregisters. androidx
     * throws when an activity registers after it has started. This stub also always asks for a
     * permission, whereas androidx answers at once when the permission is already held.
     */
    public <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        int requestCode = nextRequestCode++;
        pending.put(requestCode, (resultCode, data) -> callback.onActivityResult(contract.parseResult(resultCode, data)));
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                Intent intent = contract.createIntent(AppCompatActivity.this, input);
                if (RequestPermission.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    requestPermissions(intent.getStringArrayExtra(RequestPermission.EXTRA_PERMISSIONS), requestCode);
                } else {
                    startActivityForResult(intent, requestCode);
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Pending request = pending.get(requestCode);
        if (request != null) {
            request.deliver(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Pending request = pending.get(requestCode);
        if (request != null) {
            request.deliver(RESULT_OK, new Intent()
                    .putExtra(RequestPermission.EXTRA_PERMISSIONS, permissions)
                    .putExtra(RequestPermission.EXTRA_PERMISSION_GRANT_RESULTS, grantResults));
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
