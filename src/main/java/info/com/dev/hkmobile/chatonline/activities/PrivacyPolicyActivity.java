/*
 * Shows a privacy policy page in a WebView in one of five languages and, unless opened for reading
 * only, keeps the user from the login screen until they consent. The consent is stored in
 * DBSharedPreferences. The boolean intent extra "EXTRA_IS_PRIVACY" picks the mode: true hides the
 * consent controls, while false shows them and skips straight to LoginActivity when consent was
 * stored earlier. Language buttons set the shared index field, load the matching URL and relabel
 * the controls. A connectivity receiver, registered in onResume and unregistered in onPause, reads
 * index to reload the same page when the network is available.
 */
package info.com.dev.hkmobile.chatonline.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.databases.DBSharedPreferences;
import info.com.dev.hkmobile.chatonline.networks.DetectorNetwork;

public class PrivacyPolicyActivity extends AppCompatActivity {
    private String url=null;
    private WebView webView;
    private TextView tvReadPrivacy;
    /**
     * Created only in the consent branch of onCreate, so it stays null in reading mode; its only
     * other readers are the agree handlers, whose button is hidden in that mode.
     */
    private DBSharedPreferences sharedPreferences;
    private Button btnCancel;
    private Button btnAgree;
    private CheckBox radChecked;
    private RadioButton radCheckEnglish;
    private RadioButton radCheckFrance;
    private RadioButton radCheckHindi;
    private RadioButton radCheckVi;
    private RadioButton radCheckPo;
    /**
     * One policy URL per language; index selects among them as 0 for en, 1 for fr, 2 for hindi, 3
     * for vi and 4 for pt.
     */
    final String en="https://docs.example/file/d/policy-en/view?usp=sharing";
    final String vi="https://docs.example/file/d/policy-vi/view?usp=sharing";
    final String hindi="https://docs.example/file/d/policy-hi/view?usp=sharing";

    final String fr="https://docs.example/file/d/policy-fr/view?usp=sharing";
    final String pt="https://docs.example/file/d/policy-pt/view?usp=sharing";
    /**
     * Selected language position, written by each language handler and read by the network
     * receiver to reload the matching URL.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        tvReadPrivacy=(TextView)findViewById(R.id.tv_read);
        btnCancel=(Button)findViewById(R.id.btn_cancel);
        btnAgree=(Button)findViewById(R.id.btn_agree);
        radChecked=(CheckBox) findViewById(R.id.rad_checked);
        tvReadPrivacy.setText("Read privacy policy at the below");
        Intent intent=getIntent();
        // A missing extra reads as false, so a plain launch without it shows the consent controls.
        if(intent != null){
            try{
                boolean isPrivacy=intent.getBooleanExtra("EXTRA_IS_PRIVACY",false);
                if(isPrivacy){
                    btnCancel.setVisibility(View.GONE);
                    btnAgree.setVisibility(View.GONE);
                    radChecked.setVisibility(View.GONE);
                }else{
                    btnCancel.setVisibility(View.VISIBLE);
                    btnAgree.setVisibility(View.VISIBLE);
                    radChecked.setVisibility(View.VISIBLE);
                    sharedPreferences=new DBSharedPreferences(this);
                    // With consent already stored, this opens the login screen and finishes.
                    // finish() does not return early, so the remaining setup below still runs on
                    // this activity.
                    if(sharedPreferences.isPrivacyPolicy()){
                        Intent intentLogin=new Intent(this,LoginActivity.class);
                        startActivity(intentLogin);
                        finish();
                    }
                }

            }catch(Exception ex){}
        }
        radCheckEnglish=(RadioButton)findViewById(R.id.rad_check_english);
        radCheckFrance=(RadioButton)findViewById(R.id.rad_check_france);
        radCheckHindi=(RadioButton)findViewById(R.id.rad_check_hindi);
        radCheckVi=(RadioButton)findViewById(R.id.rad_check_vietnam);
        radCheckPo=(RadioButton)findViewById(R.id.rad_check_portugal);
        webView=(WebView)findViewById(R.id.web_view);
        // JavaScript is enabled for the hosted policy pages, while content and file access are
        // turned off for this WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setAllowFileAccess(false);
        // Routes link navigation through WebViewController so pages open inside this view.
        webView.setWebViewClient(new WebViewController());
        // English is the default, so the first load, the checked button and index 0 must agree;
        // the receiver relies on index to reload this same URL.
        webView.loadUrl(en);
        radCheckEnglish.setChecked(true);
        index=0;
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder=new AlertDialog.Builder(PrivacyPolicyActivity.this);
                builder.setTitle(getResources().getString(R.string.exit_app));
                builder.setMessage(getResources().getString(R.string.dl_exit_app));
                // Exiting kills the app's own process and then calls System.exit, instead of only
                // finishing this activity.
                builder.setPositiveButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                    }
                });
                // A null listener makes the cancel button just dismiss the dialog.
                builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                AlertDialog dialog=builder.create();
                dialog.show();
            }
        });
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ticked box stores consent at once; otherwise a dialog offers the same step,
                // and its agree button ticks the box before storing consent and moving to login.
                if(radChecked.isChecked()){
                    sharedPreferences.setPrivacyPolicy(true);
                    Intent intent=new Intent(PrivacyPolicyActivity.this,LoginActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    AlertDialog.Builder builder=new AlertDialog.Builder(PrivacyPolicyActivity.this);
                    builder.setMessage(getResources().getString(R.string.dialog_privacy_policy));
                    builder.setTitle(getResources().getString(R.string.message));
                    builder.setNegativeButton(getResources().getString(R.string.close), null);
                    // Mirrors the direct path above, storing the preference before starting
                    // LoginActivity and finishing, so reopening the app later skips this screen.
                    builder.setPositiveButton(getResources().getString(R.string.agree), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            radChecked.setChecked(true);
                            sharedPreferences.setPrivacyPolicy(true);
                            Intent intent=new Intent(PrivacyPolicyActivity.this,LoginActivity.class);
                            startActivity(intent);
                            finish();

                        }
                    });
                    AlertDialog alertDialog=builder.create();
                    alertDialog.show();
                }
            }
        });

        // Each language handler clears the other four buttons itself and updates index together
        // with the URL. A new language must be added to every handler, to the receiver chain and
        // to the index mapping.
        radCheckEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index=0;
                radCheckEnglish.setChecked(true);
                radCheckHindi.setChecked(false);
                radCheckVi.setChecked(false);
                radCheckPo.setChecked(false);
                radCheckFrance.setChecked(false);
                webView.loadUrl(en);
                // The visible labels are set here in code for each language, replacing whatever
                // text the layout gave them.
                btnCancel.setText("Cancel");
                btnAgree.setText("Agree");
                radChecked.setText("I agree to the terms of service and privacy policy.");
                tvReadPrivacy.setText("Read privacy policy at the below");
            }
        });
        radCheckFrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // French is index 1, matching the receiver's branch that reloads fr.
                index=1;
                radCheckEnglish.setChecked(false);
                radCheckHindi.setChecked(false);
                radCheckVi.setChecked(false);
                radCheckPo.setChecked(false);
                radCheckFrance.setChecked(true);
                webView.loadUrl(fr);
                btnCancel.setText("annuler");
                btnAgree.setText("accepter");
                radChecked.setText("J'accepte les termes du service et la politique de confidentialité.");
                tvReadPrivacy.setText("Lisez la politique de confidentialité ci-dessous");
            }
        });
        radCheckHindi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hindi is index 2, matching the receiver's branch for hindi.
                index=2;
                radCheckEnglish.setChecked(false);
                radCheckHindi.setChecked(true);
                radCheckVi.setChecked(false);
                radCheckPo.setChecked(false);
                radCheckFrance.setChecked(false);
                webView.loadUrl(hindi);
                btnCancel.setText("रद्द करना");
                btnAgree.setText("स्वीकार करना");
                radChecked.setText("मैं सेवा की शर्तों और गोपनीयता नीति से सहमत हूं.");
                tvReadPrivacy.setText("नीचे दी गई गोपनीयता नीति पढ़े");
            }
        });
        radCheckVi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vietnamese is index 3, which the receiver maps back to vi.
                index=3;
                radCheckEnglish.setChecked(false);
                radCheckHindi.setChecked(false);
                radCheckVi.setChecked(true);
                radCheckPo.setChecked(false);
                radCheckFrance.setChecked(false);
                webView.loadUrl(vi);
                btnCancel.setText("Hủy Bỏ");
                btnAgree.setText("Chấp nhận");
                radChecked.setText("Tôi đồng ý với các điều khoản dịch vụ và chính sách bảo mật.");
                tvReadPrivacy.setText("Đọc chính sách bảo mật ở dưới");
            }
        });
        radCheckPo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Portuguese is index 4, the last value the receiver handles.
                index=4;
                radCheckEnglish.setChecked(false);
                radCheckHindi.setChecked(false);
                radCheckVi.setChecked(false);
                radCheckPo.setChecked(true);
                radCheckFrance.setChecked(false);
                webView.loadUrl(pt);
                btnCancel.setText("cancelar");
                btnAgree.setText("aceitar");
                radChecked.setText("Eu concordo com os termos de serviço e política de privacidade.");
                tvReadPrivacy.setText("Leia a política de privacidade abaixo");
            }
        });
    }
    /**
     * Loads every requested URL in this same WebView and returns true, so the system does not hand
     * the link to another app. This overload receives a WebResourceRequest and takes the target
     * from its URL.
     */
    public class WebViewController extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            view.loadUrl(request.getUrl().toString());
            return true;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Listens for network connectivity changes only while the activity is in the foreground.
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering usually delivers the current
        // state right away, which reloads the selected page on each resume.
        registerReceiver(receiverNetWork, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume. Unregistering a receiver that is not
        // registered throws, so the two calls must stay balanced.
        unregisterReceiver(receiverNetWork);
    }

    // Reloads the policy page for the selected language when the network comes back
    private BroadcastReceiver receiverNetWork = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Rechecks the connection on each broadcast, since a connectivity change can mean
            // either gaining or losing the network.
            DetectorNetwork detectorNetwork = new DetectorNetwork(context);
            if (detectorNetwork.isOnline(context)) {

                // The receiver is first registered in onResume, after onCreate has set webView;
                // this check covers a broadcast arriving with no view.
                if (webView != null) {
                   // Maps index back to its URL. A value outside 0 to 4 matches no branch, so
                   // nothing reloads.
                   if(index==0){
                       webView.loadUrl(en);
                   }else if(index==1){
                       webView.loadUrl(fr);
                   }else if(index==2){
                       webView.loadUrl(hindi);
                   }else if(index==3){
                       webView.loadUrl(vi);
                   }else if(index==4){
                       webView.loadUrl(pt);
                   }
                }
            } else {
                // Shown on every broadcast received while offline, including the one delivered
                // right after registering.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_network), Toast.LENGTH_LONG).show();
            }
        }
    };

}
