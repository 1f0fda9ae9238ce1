/*
 * Shows the stored values of one photo detail in a list, refreshed from the server on open and
 * after every successful add. type chooses, through getSpecs and setSpecs, which static holder
 * backs the list; it also indexes COLUMNS for the server and TITLES for the screen. A tap, or an
 * iron memo returned by IronViewPagerActivity, goes back to the caller through select, which
 * closes the screen with a slide-down animation.
 */
package kr.co.mitetia.photoapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.hasung.jarproject2.Parser;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import kr.co.mitetia.photoapp.Photospecs.Constnm;
import kr.co.mitetia.photoapp.Photospecs.Gongjong;
import kr.co.mitetia.photoapp.Photospecs.Location;
import kr.co.mitetia.photoapp.Photospecs.Memo;
import kr.co.mitetia.photoapp.Photospecs.Specs;
import kr.co.mitetia.photoapp.Photospecs.SpecsAdapter;
import kr.co.mitetia.photoapp.Photospecs.Subfolder;
import kr.co.mitetia.photoapp.common.AlertDialogBuilder;
import kr.co.mitetia.photoapp.common.Constants;
import kr.co.mitetia.photoapp.common.Photospec;
import kr.co.mitetia.photoapp.common.Util;
import kr.co.mitetia.photoapp.common.helper.EtcHelper;
import kr.co.mitetia.photoapp.common.helper.HttpHelper;
import kr.co.mitetia.photoapp.common.helper.UserHelper;
import kr.co.mitetia.photoapp.iron.IronViewPagerActivity;

/**
 * Pick list for one photo detail. The "type" extra is 0 constnm, 1 gongjong, 2 location, 3 memo
 * or 4 subfolder ("value2" is then the construction name); the pick goes back as "type" and
 * "selected". A memo under the iron work type can be built in IronViewPagerActivity instead.
 */
public class PopuplistActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Indexed directly by type, so both arrays keep the order 0 constnm to 4 subfolder. COLUMNS
     * names the column sent to the server as the type parameter.
     */
    private static final String[] COLUMNS = {Constants.PREF_PROP_CONSTNM, Constants.PREF_PROP_GONGJONG,
            Constants.PREF_PROP_LOCATION, Constants.PREF_PROP_MEMO, Constants.PREF_PROP_SUBFOLDER};
    private static final String[] TITLES = {"공사명", "공종", "위치", "메모", "하위폴더"};

    private int type;
    private String constnm;
    private SpecsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popuplist);
        Util.setStatusBarColor(this, R.color.black);

        // Defaults to the construction-name list. value2 is sent as constnm with every request,
        // whatever the type.
        type = getIntent().getIntExtra("type", Constants.PHOTOINFO_TYPE_CONSTNM);
        constnm = getIntent().getStringExtra("value2");

        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText(TITLES[type] + " 선택");
        ImageView back = (ImageView) findViewById(R.id.imageBack);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // The adapter starts from whatever the holder for this type already has, until loadList's
        // answer replaces it.
        adapter = new SpecsAdapter(this, R.layout.simple_list_item_1, getSpecs());
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.btn_popuplist_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
        loadList();

        String gongjong = Photospec.getPhotospec().getPrefGongjong();
        // For a memo under an iron work type, the category dialog opens at once over the list;
        // cancelling it leaves the ordinary list in use.
        if (type == Constants.PHOTOINFO_TYPE_MEMO && Photospec.getPhotospec().isIronGongjong(gongjong)) {
            showIronCategories();
        }
    }

    private ArrayList<Specs> getSpecs() {
        switch (type) {
            case Constants.PHOTOINFO_TYPE_GONGJONG: return Gongjong.get();
            case Constants.PHOTOINFO_TYPE_LOCATION: return Location.get();
            case Constants.PHOTOINFO_TYPE_MEMO: return Memo.get();
            case Constants.PHOTOINFO_TYPE_SUBFOLDER: return Subfolder.get();
            default: return Constnm.get();
        }
    }

    /**
     * Stores the server's list in this type's holder and tells the adapter to redraw; onItemClick
     * reads the same holder.
     */
    private void setSpecs(List list) {
        switch (type) {
            case Constants.PHOTOINFO_TYPE_GONGJONG: Gongjong.set(list); break;
            case Constants.PHOTOINFO_TYPE_LOCATION: Location.set(list); break;
            case Constants.PHOTOINFO_TYPE_MEMO: Memo.set(list); break;
            case Constants.PHOTOINFO_TYPE_SUBFOLDER: Subfolder.set(list); break;
            default: Constnm.set(list);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Construction name and subfolder have their own prompt. The other types build one from the
     * title, e.g. type 2 gives "위치을(를) 입력해주세요.".
     */
    private String getAddDialogMessage() {
        if (type == Constants.PHOTOINFO_TYPE_CONSTNM) return new Constnm(null, null).getAddDialogMessage();
        if (type == Constants.PHOTOINFO_TYPE_SUBFOLDER) return new Subfolder(null, null).getAddDialogMessage();
        return TITLES[type] + "을(를) 입력해주세요.";
    }

    /**
     * Every request carries the session's mobile and authtoken from UserHelper, the column for
     * this type and the construction name. For example, type 4 sends the subfolder column together
     * with the chosen constnm.
     */
    private RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.add("mobile", UserHelper.getMobileNumber());
        params.add("authtoken", UserHelper.getAuthToken());
        params.add("type", COLUMNS[type]);
        params.add("constnm", constnm);
        return params;
    }

    /**
     * Fills this type's list from the server.
     */
    private void loadList() {
        // Runs asynchronously. An answer that is not ok shows the server's message, and a
        // transport failure shows a fixed one; in both cases the list keeps what it had.
        HttpHelper hh = new HttpHelper();
        hh.setHttpHelperListener(new HttpHelper.HttpHelperListener() {
            @Override
            public void onSuccess(String msg) {
                Parser p = new Parser(msg);
                if (p.getOk()) {
                    setSpecs((List) p.getDataValue("list"));
                } else {
                    EtcHelper.toast(p.getMsg(), PopuplistActivity.this);
                }
            }

            @Override
            public void onFailure(String msg) {
                EtcHelper.toast("목록을 불러오지 못했습니다.", PopuplistActivity.this);
            }
        });
        hh.post(getString(R.string.url_spec_list), getRequestParams());
    }

    /**
     * Asks for a new item and posts it; an empty value is refused and the dialog stays open.
     */
    private void showAddDialog() {
        final AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setView(getLayoutInflater().inflate(R.layout.dialog_add_spec, null));
        builder.setTextViewTitle(getAddDialogMessage()).setSingleLine(true);
        // Null listeners here, then setPosBtnHandler takes over OK. The dialog is therefore not
        // dismissed on its own and stays open for an empty or refused value.
        builder.setPositiveButton(R.string.dialog_ok, null).setNegativeButton(R.string.dialog_cancel, null);
        builder.showDialog().setPosBtnHandler(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so input of only spaces counts as empty and re-shows the prompt
                // as a toast.
                String value = builder.getEditText().trim();
                if (value.isEmpty()) {
                    EtcHelper.toast(getAddDialogMessage(), PopuplistActivity.this);
                    return;
                }
                // The progress bar stays until either reply arrives. After a refusal or a network
                // failure the dialog stays open with the typed value, so the user can retry.
                builder.showProgressBar();
                RequestParams params = getRequestParams();
                params.add("value", value);
                HttpHelper hh = new HttpHelper();
                hh.setHttpHelperListener(new HttpHelper.HttpHelperListener() {
                    @Override
                    public void onSuccess(String msg) {
                        builder.hideProgressBar();
                        Parser p = new Parser(msg);
                        if (p.getOk()) {
                            // The list is fetched again rather than updated locally, so it shows
                            // what the server now holds.
                            builder.dialog.dismiss();
                            loadList();
                        } else {
                            EtcHelper.toast(p.getMsg(), PopuplistActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        builder.hideProgressBar();
                        EtcHelper.toast("등록하지 못했습니다. 다시 시도해주세요.", PopuplistActivity.this);
                    }
                });
                hh.post(getString(R.string.url_spec_add), params);
            }
        });
    }

    /**
     * Offers the iron categories; a choice opens IronViewPagerActivity for that category.
     */
    private void showIronCategories() {
        new AlertDialog.Builder(this)
                .setTitle("철콘 간편설정")
                .setItems(R.array.ironCategory, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(PopuplistActivity.this, IronViewPagerActivity.class);
                        // which is the position in the ironCategory array; the built memo comes
                        // back in onActivityResult.
                        intent.putExtra("category", which);
                        startActivityForResult(intent, Constants.REQCODE_IRON_VIEWPAGER);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the tapped row's value from this type's holder at click time.
        select(getSpecs().get(position).getValue());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed iron build with data counts; a cancelled one leaves the list open for a
        // normal pick.
        if (requestCode == Constants.REQCODE_IRON_VIEWPAGER && resultCode == RESULT_OK && data != null) {
            select(data.getStringExtra("memoiron"));
        }
    }

    private void select(String selected) {
        Intent intent = new Intent();
        // type goes back with the value, so one result handler can tell which detail was picked.
        intent.putExtra("type", type);
        intent.putExtra("selected", selected);
        setResult(RESULT_OK, intent);
        close();
    }

    private void close() {
        finish();
        // Must follow finish so that closing uses the slide-down animation instead of the default.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }
}
