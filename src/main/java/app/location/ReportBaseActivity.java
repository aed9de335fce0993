/*
 * Shared base for report screens. The send menu item is enabled only while the email field holds a
 * well-formed address, choosing it calls the subclass's submitReport, and onReportSent either
 * closes the screen or shows an error. Subclasses need a layout with emailTextField and must keep
 * sendMenuItem in sync, as EmailTextWatcher and ReportTypeClickListener do.
 */
package app.location;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.textfield.TextInputEditText;

import de.alratia.pharmacylocator.R;

import app.report.ReportCallback;

public abstract class ReportBaseActivity extends AppCompatActivity implements ReportCallback {
    /**
     * Null until onCreateOptionsMenu has run, so every user checks it for null first.
     */
    public MenuItem sendMenuItem;

    public abstract void submitReport();

    public boolean isEmailValid() {
        // The layout must contain emailTextField; otherwise this cast result is null and the next
        // line throws.
        AppCompatEditText appCompatEditText = (TextInputEditText) findViewById(R.id.emailTextField);
        String email = appCompatEditText.getText() != null ? appCompatEditText.getText().toString() : "";
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_report, menu);
        MenuItem findItem = menu.findItem(R.id.send_report);
        this.sendMenuItem = findItem;
        if (findItem != null) {
            findItem.setEnabled(isEmailValid());
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // 16908332 is android.R.id.home, the toolbar's up button, which is handled like back.
        if (itemId == 16908332) {
            onBackPressed();
            return true;
        } else if (itemId != R.id.send_report) {
            // Returning false leaves unknown items to other handlers.
            return false;
        } else {
            submitReport();
            return true;
        }
    }

    /**
     * A sent report closes the form with RESULT_OK, so the caller shows its confirmation; a failed
     * one tells the user and keeps the form for another try.
     */
    @Override
    public void onReportSent(boolean success) {
        if (success) {
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, R.string.report_failed, Toast.LENGTH_LONG).show();
        }
    }
}
