/*
 * Shows a dialog where the user types a place, searches for matching locations off the UI thread,
 * and lets them pick one from a second list dialog. create builds the dialog and must come before
 * show or dismiss, since both use the dialog it makes. Searches go through query, guarded by
 * mQuerying so only one runs at a time. Picking a result saves its address and woeid under
 * custom_address and custom_woeid, posts an AddressChangeEvent, calls the optional listener and
 * closes both dialogs.
 */
package com.renrifen.watchface.lightsense;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renrifen.watchface.lightsense.events.AddressChangeEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class EditLocation {

    @InjectView(R.id.edit) EditText mEdit;
    @InjectView(R.id.okBtn) Button mOk;
    @InjectView(R.id.cancelBtn) Button mCancel;

    private AlertDialog mDlg;
    private View mContentView;
    /**
     * True while a search is in flight; set in query and cleared in onPostExecute, so Enter
     * presses or OK taps during a search start nothing.
     */
    private boolean mQuerying;
    private Context mContext;
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;
    /**
     * Saved address, read once in create; the candidate list compares each row against it to
     * decide which radio button is checked.
     */
    private String mAddressString;
    private LocationChangedListener mListener;

    public EditLocation() {
    }

    public EditLocation create(Context context) {
        mContext = context;
        mQuerying = false;

        mDlg = new AlertDialog.Builder(mContext).create();
        mContentView = View.inflate(mContext, R.layout.edit_location_dialog, null);
        // Must follow the inflate, since it fills mEdit, mOk and mCancel from mContentView, and
        // the lines below use them.
        ButterKnife.inject(this, mContentView);

        editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        mAddressString = PreferenceManager.getDefaultSharedPreferences(context).getString("custom_address", "");
        mEdit.setText(mAddressString);
        // Enter on the edit text starts a search, and returning false lets the edit text still
        // handle the key. The listener gets both the press and the release, so query can be called
        // twice, and the mQuerying check stops the second search.
        mEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    query();
                }
                return false;
            }
        });
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                query();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDlg.dismiss();
            }
        });
        mDlg.setView(mContentView);
        return this;
    }

    public EditLocation show() {
        mDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mDlg.show();
        return this;
    }

    public void dismiss() {
        mDlg.dismiss();
    }

    public void setListener(LocationChangedListener l) {
        mListener = l;
    }

    /**
     * Empty input, or a search already running, does nothing; otherwise the flag is set before the
     * task starts, blocking repeats until onPostExecute clears it.
     */
    private void query() {
        String input = mEdit.getText().toString();
        if (!TextUtils.isEmpty(input) && !mQuerying) {
            mQuerying = true;
            Log.d("input:", input);
            new FetchSuggestWords().execute(input);
        }
    }

    /**
     * Runs one lookup: a spinner shows first, the fetch runs in the background, and the result
     * chooses between an error toast and the candidate list.
     */
    private class FetchSuggestWords extends AsyncTask<String, Long, List<Utils.LocationItem>> {

        /**
         * Text that was searched, written in doInBackground and later passed to the listener as
         * its first argument.
         */
        private String mSearch = "";
        private ProgressDialog mPrompt;

        private void showCandidateDialog(final List<Utils.LocationItem> locationList) {
            ListView listView = new ListView(mContext);
            BaseAdapter adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return locationList.size();
                }

                @Override
                public Object getItem(int position) {
                    return locationList.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    final Utils.LocationItem location = locationList.get(position);
                    // Rows are recycled: a row is inflated with a new holder only when convertView
                    // is null, and reused rows get their holder back from the tag.
                    if (convertView == null) {
                        convertView = View.inflate(mContext, R.layout.location_item, null);
                        ViewHolder h = new ViewHolder();
                        h.text = (TextView) convertView.findViewById(R.id.text);
                        h.radio = (RadioButton) convertView.findViewById(R.id.radio);
                        convertView.setTag(h);
                    }
                    ViewHolder holder = (ViewHolder) convertView.getTag();
                    holder.text.setText(location.address);
                    // Mark the currently saved address
                    if (mAddressString.equals(location.address)) {
                        holder.radio.setChecked(true);
                    } else {
                        // The explicit uncheck matters because a recycled row may still carry a
                        // check from another address.
                        holder.radio.setChecked(false);
                    }
                    return convertView;
                }
            };
            listView.setAdapter(adapter);
            final AlertDialog dlg = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.select_location)
                    .setView(listView)
                    .show();


            // Selection order: the event is posted, both keys are committed, the listener gets the
            // search text and item, then the list dialog and the edit dialog close.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final Utils.LocationItem item = locationList.get(position);
                    EventBus.getDefault().post(new AddressChangeEvent(item.address, item.woeid));
                    editor.putString("custom_address", item.address);
                    editor.putString("custom_woeid", item.woeid);
                    // commit writes synchronously and returns when done, so both keys are stored
                    // before the listener below runs.
                    editor.commit();
                    if (mListener != null) {
                        mListener.onLocationChanged(mSearch, item);
                    }
                    dlg.dismiss();
                    mDlg.dismiss();
                }
            });

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPrompt = new ProgressDialog(mContext);
            mPrompt.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mPrompt.setMessage(mContext.getString(R.string.title_verify_location));
            // Not cancelable, so the spinner stays until onPostExecute dismisses it on either
            // branch.
            mPrompt.setCancelable(false);
            mPrompt.show();
        }

        @Override
        protected void onPostExecute(List<Utils.LocationItem> locations) {
            // An empty list covers no matches as well as no input, since doInBackground hands back
            // an empty list when the search text is empty.
            if(locations.size()!=0) {
                mPrompt.dismiss();
                mQuerying = false;
                showCandidateDialog(locations);
            } else {
                mPrompt.dismiss();
                Toast.makeText(mContext, "Sorry, search failed. Please check your network or address input", Toast.LENGTH_SHORT).show();
                mQuerying = false;
            }
        }

        @Override
        protected List<Utils.LocationItem> doInBackground(String... params) {
            List<Utils.LocationItem> ret = new ArrayList<>();
            // Without a non-empty first argument the fetch is skipped and the empty list is
            // returned, which leads to the failure toast.
            if (params.length > 0 && !TextUtils.isEmpty(params[0])) {
                mSearch = params[0];
                ret = Utils.fetchWOEIDS(mSearch);
            }
            return ret;
        }

        private class ViewHolder {
            RadioButton radio;
            TextView text;
        }
    }


    /**
     * Called on the UI thread after a pick, with the text that was searched and the chosen item.
     */
    public interface LocationChangedListener {
        void onLocationChanged(String edit, Utils.LocationItem location);
    }
}
