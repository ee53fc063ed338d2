/*
 * Lets the user type an address, fetches matching place suggestions over HTTP, and hands the
 * chosen text back to the calling activity under the "EXTRA_ADDRESS" extra. The caller may pass a
 * starting text under "ADDRESS" and a key under "EXTRA_API_KEY". Each edit longer than six trimmed
 * characters builds a URL with PlaceAPI and queues a Volley GET request. Its JSON response refills
 * the autoCompletes list that backs the RecyclerView. Tapping a suggestion or pressing the
 * keyboard's search action sets RESULT_OK and finishes, while the toolbar's up arrow finishes
 * without a result.
 */
package info.com.dev.hkmobile.chatonline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import info.com.dev.hkmobile.chatonline.R;
import info.com.dev.hkmobile.chatonline.adapters.AutoCompleteAdapter;
import info.com.dev.hkmobile.chatonline.interfaces.ClickListener;
import info.com.dev.hkmobile.chatonline.models.AutoComplete;
import info.com.dev.hkmobile.chatonline.utils.PlaceAPI;
import info.com.dev.hkmobile.chatonline.utils.VolleySingleTon;
import info.com.dev.hkmobile.chatonline.viewcustoms.DividerItemDecoration;
import info.com.dev.hkmobile.chatonline.viewcustoms.RecyclerTouchListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAddressActivity extends AppCompatActivity {

    private RecyclerView recyclerAddress;
    /**
     * Given to the adapter once at creation and afterwards only cleared and refilled in place,
     * never reassigned, with notifyDataSetChanged called after each change.
     */
    private ArrayList<AutoComplete> autoCompletes;
    private AutoCompleteAdapter adapter;


    private EditText etAddress;
    private ImageView imgIcon;
    /**
     * apiKey stays null when the caller sends no key extra, and getAutoCompleteAddress then falls
     * back to a fixed string.
     */
    private String address, apiKey;

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_address);

        imgIcon = (ImageView) findViewById(R.id.img_icon);
        etAddress = (EditText) findViewById(R.id.et_address);

        // The clear icon is shown only when the field holds prefilled text or a keyword of more
        // than six characters.
        imgIcon.setVisibility(View.GONE);

        imgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the field also fires afterTextChanged, which clears the suggestion
                // list.
                imgIcon.setVisibility(View.GONE);
                etAddress.setText("");
            }
        });

        try {
            // With no extras or no "ADDRESS" entry, address is null and equals throws; the catch
            // swallows it and the field stays empty.
            address = getIntent().getExtras().getString("ADDRESS");
            if (!address.equals("")) {
                // The text watcher is attached further down, so this prefill sends no suggestion
                // request until the user edits the text.
                etAddress.setText(address);
                // The cursor index is the trimmed length, so with trailing spaces it lands before
                // them.
                etAddress.setSelection(etAddress.getText().toString().trim().length());
                imgIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }

        try {
            apiKey = getIntent().getExtras().getString("EXTRA_API_KEY");
        } catch (Exception e) {

        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerAddress = (RecyclerView) findViewById(R.id.recycler_address);
        recyclerAddress.setLayoutManager(new LinearLayoutManager(this));
        recyclerAddress.setHasFixedSize(true);

        autoCompletes = new ArrayList<>();
        adapter = new AutoCompleteAdapter(this, autoCompletes);
        recyclerAddress.setAdapter(adapter);

        recyclerAddress.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerAddress, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The row position indexes autoCompletes directly, so the list order must match
                // the adapter's rows.
                String address = autoCompletes.get(position).getName();
                Intent intent = new Intent();
                intent.putExtra("EXTRA_ADDRESS", address);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        recyclerAddress.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        etAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    String keyword = editable.toString().trim();
                    // Seven or more trimmed characters are needed to query: "Main St" (7) sends a
                    // request, "Main S" (6) clears the list.
                    if (keyword.equals("") || keyword.length() <= 6) {
                        imgIcon.setVisibility(View.GONE);
                        autoCompletes.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        imgIcon.setVisibility(View.VISIBLE);
                        // The trimmed text is sent, and onResponse compares against the field
                        // trimmed the same way, so both trims must stay in step.
                        getAutoCompleteAddress(editable.toString().trim());
                    }
                } catch (Exception e) {

                }
            }
        });

        etAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        // The search action returns whatever was typed, even text never offered as
                        // a suggestion; empty text falls through and returns false.
                        String address = etAddress.getText().toString().trim();
                        if (!address.equals("")) {
                            Intent intent = new Intent();
                            intent.putExtra("EXTRA_ADDRESS", address);
                            setResult(RESULT_OK, intent);
                            finish();
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishing here sets no result, so the caller receives RESULT_CANCELED.
        boolean value = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                value = super.onOptionsItemSelected(item);
                break;
        }

        return value;
    }

    private void getAutoCompleteAddress(final String input) {
        String key = apiKey != null ? apiKey : "YOUR_GOOGLE_PLACES_API_KEY";
        PlaceAPI placeAPI = new PlaceAPI();
        String url = placeAPI.makeAutoCompleteURL(input, key);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An answer for text the field no longer holds is dropped.
                if (response != null && input.equals(etAddress.getText().toString().trim())) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A status other than "OK" or a missing predictions array leaves the
                        // previous suggestions on screen.
                        if (jsonObject.getString("status").equals("OK") && jsonObject.has("predictions")) {
                            // Cleared just before refilling, so each accepted response replaces
                            // the whole earlier set.
                            autoCompletes.clear();
                            JSONArray jsonArray = jsonObject.getJSONArray("predictions");

                            int sizeArr = jsonArray.length();
                            for (int i = 0; i < sizeArr; i++) {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);
                                AutoComplete autoComplete = new AutoComplete();
                                // Only each prediction's "description" text is kept, and that text
                                // is what a tap returns.
                                autoComplete.setName(jsonObj.getString("description"));
                                autoCompletes.add(autoComplete);
                            }

                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        try {
            // Each qualifying keystroke queues its own request and none are cancelled; the text
            // check in onResponse drops answers that arrive for older input.
            VolleySingleTon.getInstance().getRequestQueue().add(stringRequest);
        } catch (Exception e) {

        }
    }
}
