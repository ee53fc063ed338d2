/*
 * Lets the user pick an address, either from place suggestions or by typing one, and returns it as
 * the EXTRA_ADDRESS extra with RESULT_OK. Text longer than six characters triggers
 * getAutoCompleteAddress. That method sends a Volley GET built by PlaceAPI and refills the
 * autoCompletes list behind AutoCompleteAdapter from the predictions in the JSON answer. Tapping a
 * suggestion returns its text, the keyboard's search action returns the typed text, and home
 * closes without setting a result. An ADDRESS extra prefills the field, and an EXTRA_API_KEY extra
 * supplies the key sent with each request.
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

public class CompleteAddressActivity extends AppCompatActivity {
    private RecyclerView recyclerAddress;
    private ArrayList<AutoComplete> autoCompletes;
    private AutoCompleteAdapter adapter;
    private EditText etAddress;
    private ImageView imgIcon;
    private Toolbar mToolbar;
    /**
     * Both come from intent extras and may stay null when absent.
     */
    private String apiKey, address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_address);
        etAddress = (EditText) findViewById(R.id.et_address);
        imgIcon = (ImageView) findViewById(R.id.img_icon);
        imgIcon.setVisibility(View.GONE);
        // Clearing the text also fires afterTextChanged, whose short-text branch empties the
        // suggestion list.
        imgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgIcon.setVisibility(View.GONE);
                etAddress.setText("");
            }
        });
        // A missing extras bundle or ADDRESS value throws inside this try and is ignored, leaving
        // the field empty and the clear icon hidden.
        try {
            address = getIntent().getExtras().getString("ADDRESS");
            if (!address.equals("")) {
                etAddress.setText(address);
                // Places the cursor after the trimmed text; for "Main St " it lands at 7.
                etAddress.setSelection(etAddress.getText().toString().trim().length());
                imgIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
        // When this extra is absent, apiKey stays null and getAutoCompleteAddress substitutes its
        // own literal.
        try {
            apiKey = getIntent().getExtras().getString("EXTRA_API_KEY");
        } catch (Exception e) {
        }
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_search_address));

        recyclerAddress = (RecyclerView) findViewById(R.id.recycler_address);
        recyclerAddress.setLayoutManager(new LinearLayoutManager(this));
        recyclerAddress.setHasFixedSize(true);

        autoCompletes = new ArrayList<>();
        adapter = new AutoCompleteAdapter(CompleteAddressActivity.this, autoCompletes);
        recyclerAddress.setAdapter(adapter);
        recyclerAddress.addOnItemTouchListener(new RecyclerTouchListener(CompleteAddressActivity.this, recyclerAddress, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position indexes autoCompletes, the list the adapter displays.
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

        // Only afterTextChanged acts; the other two callbacks are empty.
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
                    // Only text of seven or more characters after trimming queries, so "Hanoi" (5)
                    // clears the list instead.
                    if (!keyword.equals("") && keyword.length() > 6) {
                        imgIcon.setVisibility(View.VISIBLE);
                        // Each qualifying edit sends its own request. Only the answer for the
                        // current text fills the list.
                        getAutoCompleteAddress(editable.toString().trim());
                    } else {
                        imgIcon.setVisibility(View.GONE);
                        autoCompletes.clear();
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {

                }
            }
        });


        etAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action with non-empty text returns a result; otherwise false
                // lets the editor handle the action as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String address = etAddress.getText().toString().trim();
                    if (!address.equals("")) {
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_ADDRESS", address);
                        setResult(RESULT_OK, intent);
                        finish();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home consumes the event here; any other item is left to the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Builds the request URL with PlaceAPI from the trimmed input and the key, then queues a GET
     * on the shared Volley queue. The response is parsed as JSON on the listener callback, and
     * network errors reach an empty handler, so the shown suggestions stay unchanged.
     */
    private void getAutoCompleteAddress(final String input) {
        String key = apiKey != null ? apiKey : "YOUR_PLACES_API_KEY";
        String url = new PlaceAPI().makeAutoCompleteURL(input, key);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An answer for text the field no longer holds is dropped.
                if (response != null && input.equals(etAddress.getText().toString().trim())) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // The list is replaced only when status is "OK" and a predictions array is
                        // present; any other status leaves the previous suggestions on screen.
                        if (json.getString("status").equals("OK") && json.has("predictions")) {
                            autoCompletes.clear();
                            JSONArray jsonArray = json.getJSONArray("predictions");
                            int sizeArr = jsonArray.length();
                            for (int i = 0; i < sizeArr; i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                AutoComplete autoComplete = new AutoComplete();
                                // Each prediction's description string becomes one row's name.
                                autoComplete.setName(object.getString("description"));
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
        // If the queue cannot be reached, the exception is swallowed and no request is sent.
        try {
            VolleySingleTon.getInstance().getRequestQueue().add(request);
        } catch (Exception e) {
        }
    }
}
