/*
 * Builds a rebar memo through a swipeable sequence of choice pages and returns it to the caller.
 * onCreate reads the category from the intent and sizes the pager from Pages, with 5 or 6 pages.
 * Each page_1 fragment lists the choices for its page. A tap shortens the choice through Page,
 * appends it to the memo via setIronmemo, and moves the pager to Page.getNextPosition, which may
 * loop back to earlier pages. Loop state lives in the static counter in Pages and in the static
 * pageidx, so it is shared by every instance. Saving returns the memo with RESULT_OK, and leaving
 * asks for confirmation.
 */
package kr.co.mitetia.photoapp.iron;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import kr.co.mitetia.photoapp.R;
import kr.co.mitetia.photoapp.common.Constants;
import kr.co.mitetia.photoapp.common.Util;

public class IronViewPagerActivity extends AppCompatActivity implements View.OnClickListener {
    
    /**
     * Last memo text written into the edit box; each setIronmemo call rebuilds it from the box's
     * current text, so anything typed by hand is kept.
     */
    private String ironmemo = "";
    /**
     * Page count for the category: 5 for the two normal categories and 6 otherwise; it sizes the
     * pager and the dots and selects the separator rules in setIronmemo.
     */
    private int maxdepth;
    /**
     * Category id taken from the intent; the page_1 fragments read it through getActivity(), so
     * they only work while hosted by this activity.
     */
    private int category;
    EditText edittext_memoiron;
    /**
     * Holds the fragment most recently built by the adapter; every getItem call replaces it.
     */
    Fragment cur_fragment = new Fragment();
    /**
     * Index of the page currently selected in the pager, static so that page_1 fragments can read
     * it; onCreate resets it to 0.
     */
    public static int pageidx;
    TextView pagetitle;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ironviewpager);

        Util.setStatusBarColor(this, R.color.darkred);

        pagetitle = findViewById(R.id.tv_page_title);

        category = getIntent().getIntExtra("category", Pages.CATEGORY_NORMAL);
        String[] categoryName = getResources().getStringArray(R.array.ironCategory);
        TextView category_title = findViewById(R.id.toolbar_title);
        // categoryName is indexed directly by the category id, so every id passed in the intent
        // must be a valid index into the ironCategory array.
        category_title.setText("철콘 간편설정 - " + categoryName[category]);

        ImageView btnLeft = (ImageView) findViewById(R.id.toolbar_right_image);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The page index and the shared loc2 counter both start over, so a new session does not
        // inherit a loop count left by an earlier one.
        pageidx = 0;
        Pages.initLoc2PassedCnt();
        Page page = new Page(category, pageidx);
        maxdepth = Pages.getPageCount(category);
        edittext_memoiron = (EditText) findViewById(R.id.edittext_memoiron);

        // The dots are drawn once before the pager exists; after that, onPageSelected redraws
        // them.
        displayPager(0);
        pagetitle.setText(page.getTitle());

        //뷰 페이저 세팅
        viewPager = findViewById(R.id.viewpager);
        // With the limit equal to the page count, every page fragment stays alive once it has been
        // created, so lists are not rebuilt on each swipe.
        viewPager.setOffscreenPageLimit(maxdepth); //한 화면에 유지할 페이지 수
        viewPager.setAdapter(new adapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Setting the static pageidx here is how page_1.onItemClick and setIronmemo learn
                // the current page, whether the change came from a swipe or from setCurrentItem.
                pageidx = i;
                Page page = new Page(category, pageidx);
                pagetitle.setText(page.getTitle());
                displayPager(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        //저장버튼 세팅
        Button btn_save = (Button) findViewById(R.id.btn_save_memoiron);
        btn_save.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save_memoiron :
                // The memo is read back from the edit box, so manual edits made after choosing
                // items are saved too.
                String memoiron = ((EditText) findViewById(R.id.edittext_memoiron)).getText().toString();
                if (memoiron.isEmpty()){
                    Toast.makeText(this, "내용을 입력해주세요", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    // The caller receives the memo in the extra memoiron together with RESULT_OK;
                    // an empty memo only shows a toast and keeps the activity open.
                    intent.putExtra("memoiron", memoiron);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                break;
        }
    }

    /**
     * Creates one page_1 per position and passes the position as the depth argument; getCount
     * follows maxdepth, so positions run from 0 to maxdepth-1.
     */
    private class adapter extends FragmentPagerAdapter {


        public adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Positions outside 0..maxdepth-1 yield null instead of a fragment.
            if (position < 0 || maxdepth <= position) {
                return null;
            }
            Bundle bundle = new Bundle();
            cur_fragment = new page_1();
            bundle.putInt("depth", position);
            cur_fragment.setArguments(bundle);
            return cur_fragment;
        }

        @Override
        public int getCount() {
            return maxdepth;
        }
    }


    /**
     * One page of choices: its list comes from Page for the activity's category and this
     * fragment's depth, and a tap feeds the activity's memo and paging logic.
     */
    public static class page_1 extends Fragment implements AdapterView.OnItemClickListener {
        LinearLayout linearLayout;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            int category = ((IronViewPagerActivity) getActivity()).category;
            int pageidx = bundle.getInt("depth");
            Page page = new Page(category, pageidx);
            // The list depends on the page type that Pages maps this depth to; for example, depth
            // 2 of a 6-page category is the count page with ten entries.
            String[] ironArray = page.getList();
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    R.layout.simple_list_item_1, ironArray);
            linearLayout = (LinearLayout) inflater.inflate(R.layout.view_pager_content,
                    container, false);
            ListView lv = (ListView) linearLayout.findViewById(R.id.lv_iron);
            lv.setAdapter(adapter);
            lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            lv.setOnItemClickListener(this);
            return linearLayout;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                final long id) {
            TextView textView = view.findViewById(android.R.id.text1);
            String text = (String) textView.getText();
            int category = ((IronViewPagerActivity) getActivity()).category;

            // Here pageidx is the activity's static current page, not this fragment's depth
            // argument; the two agree when the tapped page is the one selected.
            Page page = new Page(category, pageidx);
            // For example, on the count page 3개 becomes 3-, on the mm page 13mm becomes 13, and on
            // the line page HD becomes H.
            String shorttext = page.getShortText(text);

            ((IronViewPagerActivity) getActivity()).setIronmemo(shorttext);

            //location2를 선택할 경우 passcnt를 플러스한다.
            if (category != Pages.CATEGORY_NORMAL && category != Pages.CATEGORY_NORMAL2 && pageidx == 1) {
                // The counter rises only after setIronmemo has run, so the comma check there sees
                // the loc2 picks made before this one; the first loc2 pick of a round therefore
                // gets no comma.
                Pages.plusLoc2PassedCnt(category);
            }


            // Moves to the next page, or from the last page back to loc1 or loc2 depending on
            // whether every loc2 entry has been picked; setCurrentItem then fires onPageSelected,
            // which updates pageidx.
            int nextPosition = page.getNextPosition();
            ((IronViewPagerActivity) getActivity()).viewPager.setCurrentItem(nextPosition, true);
        }

    }

    /**
     * Appends a shortened choice with a separator chosen by page type and loop state. Example for
     * PAGE_CATE_GIDOONG, whose loc2 list has 3 entries: picks on all six pages give 상부:주근3-H13@200
     * with no comma. The last page then returns to loc2 because 1 < 3, and the next loc2 pick is
     * prefixed with a comma. After the third loc2 round the last page returns to loc1. There the
     * counter equals 3, so a newline starts a new line and the counter is reset.
     */
    public void setIronmemo(String memo) {
        String beforetext = edittext_memoiron.getText().toString();

        // The type comes from the static pageidx, that is, the page selected when the tap
        // happened.
        String nowpageType = Pages.getType(category, pageidx);
        // maxdepth 6 means a category with a loc1 page; maxdepth 5 means a normal category whose
        // first page is loc2.
        if(maxdepth == 6){
            if (nowpageType.equals(Constants.PAGE_TYPE_LOC1)) {
                if(!beforetext.isEmpty()){
                    if(Pages.isLoc2RotationCompleted(category)){
                        // A finished loc2 round ends the memo line; a loc1 pick made before the
                        // round is complete is appended with no separator.
                        beforetext+="\n";
                        Pages.initLoc2PassedCnt();
                        //위치1을 다시 선택할때는 위치1을 선택하기 전에 쌓인 카운트를 pages에서 0으로 초기화해준다.
                    }
                }
            } else if (nowpageType.equals(Constants.PAGE_TYPE_LOC2)){
                if(!beforetext.isEmpty()){
                    if(Pages.isLoc2RotationStarted(category)){
                        // The first loc2 pick after a loc1 pick sees a counter of 0, so it is
                        // joined directly after the loc1 text's colon.
                        beforetext+=",";
                    }
                }
            }

        }else if (maxdepth == 5){
            if (nowpageType.equals(Constants.PAGE_TYPE_LOC2)){
                if(!beforetext.isEmpty()){
                    // Normal categories have no loop counter, so every loc2 pick after the first
                    // is comma-separated, for example 상부3-H13@200,상부 on the second round.
                    beforetext+=",";
                }
            }
        }

        ironmemo = beforetext + memo;

        edittext_memoiron.setText(ironmemo);
        // Moving the cursor to the end lets typing continue after the appended text.
        edittext_memoiron.setSelection(ironmemo.length());
    }

    /**
     * Resets all six dots to white and then marks dot idx+1 blue; the sixth dot is hidden for
     * 5-page categories, and an idx above 5 leaves every dot white.
     */
    private void displayPager(int idx) {
        ImageView page1 = (ImageView) findViewById(R.id.dot1);
        page1.setImageResource(R.drawable.c_white);
        ImageView page2 = (ImageView) findViewById(R.id.dot2);
        page2.setImageResource(R.drawable.c_white);
        ImageView page3 = (ImageView) findViewById(R.id.dot3);
        page3.setImageResource(R.drawable.c_white);
        ImageView page4 = (ImageView) findViewById(R.id.dot4);
        page4.setImageResource(R.drawable.c_white);
        ImageView page5 = (ImageView) findViewById(R.id.dot5);
        page5.setImageResource(R.drawable.c_white);
        ImageView page6 = (ImageView) findViewById(R.id.dot6);
        page6.setImageResource(R.drawable.c_white);

        if (maxdepth < 6){
            page6.setVisibility(View.GONE);
        }

        switch (idx) {
            case 0:
                page1.setImageResource(R.drawable.c_blue);
                break;
            case 1:
                page2.setImageResource(R.drawable.c_blue);
                break;
            case 2:
                page3.setImageResource(R.drawable.c_blue);
                break;
            case 3:
                page4.setImageResource(R.drawable.c_blue);
                break;
            case 4:
                page5.setImageResource(R.drawable.c_blue);
                break;
            case 5:
                page6.setImageResource(R.drawable.c_blue);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action_settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving requires confirmation. Confirming finishes with RESULT_CODE_NO, which differs from
     * the RESULT_OK used for a saved memo. The toolbar image also comes through here.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.backbtn_dialog_message)
                .setTitle(R.string.backbtn_dialog_title)
                .setCancelable(false)
                .setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                setResult(Constants.RESULT_CODE_NO);
                                finish();
                                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                            }
                        })
                .setNegativeButton("취소",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
