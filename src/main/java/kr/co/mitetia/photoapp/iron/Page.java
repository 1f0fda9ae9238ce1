package kr.co.mitetia.photoapp.iron;

/**
 * Wrapper for one pager page; all its data comes from Pages by category and position.
 */
public class Page {

    protected int category, position;

    public Page(int category, int position) {
        this.category = category;
        this.position = position;
    }

    public String getTitle() {
        return Pages.getTitle(category, position);
    }

    public String[] getList() {
        return Pages.getList(category, position);
    }

    /**
     * Example for category 1 with 6 pages: position 2 gives 3. Position 5 gives 0 once the loc2
     * count reaches 5, and 1 before that. Categories 0 and 4 always wrap to 0.
     */
    public int getNextPosition() {
        int lastPosition = Pages.getPageCount(category)-1;
        //마지막 페이지가 아니면 다음 페이지로 이동한다.
        if (position < lastPosition) {
            return position + 1;
        }
        //5단페이지인 경우엔 loc2 카운트 상관없이 첫번째 페이지로 이동
        if (category == Pages.CATEGORY_NORMAL || category == Pages.CATEGORY_NORMAL2) return 0;

        //page_loc2의 카운트가 만족하면 0으로, 아니면 1로 보낸다.
        return Pages.isLoc2RotationCompleted(category) ? 0 : 1;
    }


    public String getShortText(String text){
        return Pages.getShortText(text, category, position);
    }


}
