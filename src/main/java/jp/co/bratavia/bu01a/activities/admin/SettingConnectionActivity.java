/*
 * Admin screen for the server connection: it fills the IP field from Preferences, opens the system
 * Wi-Fi settings, and on the IP button checks the typed address and posts a generated text file to
 * port 8084 of that host. The upload runs asynchronously through OkHttp, and its callbacks run off
 * the UI thread, so every message goes through showToastOnUiThread. The address is saved to
 * Preferences only after a successful response, or when the field is empty, in which case the
 * empty value is stored.
 */
package jp.co.bratavia.bu01a.activities.admin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.bratavia.bu01a.Preferences;
import jp.co.bratavia.bu01a.R;
import jp.co.bratavia.bu01a.activities.base.ThatNameActivity;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 接続設定画面
 *
 */
public final class SettingConnectionActivity extends ThatNameActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_connection_setting);
        setupBars();

        EditText ipAddressForm = findViewById(R.id.enter_ip_address_form);
        // Without the address field there is nothing to edit, so the screen closes, and the return
        // skips the prefill below.
        if(ipAddressForm == null) {
            finish();
            return;
        }

        String ipAddress = Preferences.getDefault().getConnectionIpAddress();
        // TextUtils.isEmpty covers both null and empty, so a missing saved address leaves the
        // field blank.
        if(!TextUtils.isEmpty(ipAddress)) {
            ipAddressForm.setText(ipAddress);
        }
    }

    public void onSettingWifiButtonClick(View v) {
        startSettingWiFi();
    }

    public void onSettingIPButtonClick(View v) {
        startSettingIP();
    }

    private void startSettingWiFi() {
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            showToastOnUiThread(getString(R.string.adminSendTestFileFailedMessage));
        }
    }

    private void startSettingIP() {
        EditText enterIpAddressForm = findViewById(R.id.enter_ip_address_form);
        if(enterIpAddressForm == null) {
            showToastOnUiThread(getString(R.string.adminSendTestFileFailedMessage));
            return;
        }

        String ipAddress = enterIpAddressForm.getText().toString().trim();

        // An empty field skips validation and reaches sendTestFile, which treats it as clearing
        // the saved address.
        if(!ipAddress.isEmpty() && !isValidIpv4Address(ipAddress)) {
            showToastOnUiThread(getString(R.string.adminSendTestFileInvalidIpMessage));
            return;
        }

        sendTestFile(ipAddress);
    }

    private void showToast(Context ctx, String text) {
        Toast toast = Toast.makeText(ctx, text, Toast.LENGTH_LONG);
        TextView textView = null;
        // getView can return null for plain text toasts, so both lookups are guarded before the
        // message text is recoloured black.
        View view = toast.getView();
        if(view != null) {
            textView = view.findViewById(android.R.id.message);
        }
        if(textView != null) {
            textView.setTextColor(Color.BLACK);
        }
        toast.show();
    }

    /**
     * Writes a small UTF-8 text file into the cache directory, named with the current millisecond
     * time so that each test normally gets a new file; a write error propagates to sendTestFile.
     */
    private File createTestFile() throws IOException {
        String nowString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN)
            .format(new Date());
        String body = "connection test file\n"
            + "timestamp=" + nowString + "\n"
            + "model=" + Build.MODEL + "\n"
            + "sdk=" + Build.VERSION.SDK_INT + "\n";
        File file = new File(getCacheDir(), "connection_test_" + System.currentTimeMillis() + ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private void sendTestFile(String ipAddress) {
        // An empty address sends nothing but is still saved, so clearing the field and pressing
        // the button clears the stored address.
        if (ipAddress.isEmpty()) {
            showToastOnUiThread(getString(R.string.adminSendTestFileMissingIpMessage));
            Preferences.getDefault().setConnectionIpAddress(ipAddress);
            return;
        }
        String url = "http://" + ipAddress + ":8084/upload";

        File testFile;
        try {
            testFile = createTestFile();
        } catch (IOException e) {
            showToastOnUiThread(getString(R.string.adminSendTestFileCreateFailedMessage));
            return;
        }
        // Shown before the request is queued, so the user sees progress while the call is in
        // flight.
        showToastOnUiThread(getString(R.string.adminSendTestFileSendingMessage));
        final File fileToSend = testFile;

        RequestBody fileBody = RequestBody.create(
            fileToSend,
            MediaType.parse("text/plain")
        );

        // Multipart form with a single part named "file" that carries the test file under its own
        // file name.
        RequestBody requestBody = new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", fileToSend.getName(), fileBody)
            .build();

        Request request = new Request.Builder()
            .url(url)
            .post(requestBody)
            .build();

        OkHttpClient client = new OkHttpClient();
        // enqueue returns at once, and the callbacks run on an OkHttp worker thread, which is why
        // each branch posts its toasts to the UI thread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToastOnUiThread(getString(R.string.adminSendTestFileFailedMessage));
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    showToastOnUiThread(getString(R.string.adminSendTestFileSuccessMessage));

                    // Only a 2xx response commits the address; a failure or a non-success code
                    // leaves the previously saved value.
                    Preferences.getDefault().setConnectionIpAddress(ipAddress);
                    showToastOnUiThread("Test_IP : " + ipAddress);
                } else {
                    showToastOnUiThread(getString(R.string.adminSendTestFileFailedMessage));
                    showToastOnUiThread("Test_IP : failed");
                }
                // The response is closed in both branches so the connection is released.
                response.close();
            }
        });
    }

    private boolean isValidIpv4Address(String value) {
        String[] segments = value.split("\\.", -1);
        if (segments.length != 4) {
            return false;
        }
        for (String segment : segments) {
            if (segment.isEmpty() || segment.length() > 3) {
                return false;
            }
            for (int i = 0; i < segment.length(); i++) {
                // The digit check runs before parseInt so that signed parts such as "+1", which
                // parseInt would accept, are rejected.
                if (!Character.isDigit(segment.charAt(i))) {
                    return false;
                }
            }
            int number = Integer.parseInt(segment);
            // Leading zeros pass, e.g. "010" parses to 10.
            if (number < 0 || number > 255) {
                return false;
            }
        }
        return true;
    }

    private void showToastOnUiThread(String text) {
        // runOnUiThread lets the network callbacks show toasts; when it is called on the UI
        // thread, the toast is shown immediately.
        runOnUiThread(() -> showToast(this, text));
    }

    @Override
    public boolean isAdmin() {
        return true;
    }
}
