/*
 * Holds the static page definitions for the pager: the kind of choice each position asks for, its
 * title, its choices, how a chosen entry is shortened for the memo, and how many pages a category
 * has. CATEGORY_NORMAL and CATEGORY_NORMAL2 have five pages starting at loc2; every other category
 * has six starting at loc1. The static loc2PassedCnt is read by Page and IronViewPagerActivity to
 * pick where to go after the last page and which separator to add.
 */
package kr.co.mitetia.photoapp.iron;

import kr.co.mitetia.photoapp.common.Constants;

public class Pages {

    /**
     * Counts loc2 picks in the current round. initLoc2PassedCnt sets it back to 0 when a pager
     * opens and when a completed round starts a new line.
     */
    static int loc2PassedCnt = 0;

    /**
     * The position is mapped to a page type first, so the same position can carry a different
     * title per category; an unknown type falls back to the spacing title.
     */
    public static String getTitle(int category, int position){
        String type = getType(category, position);
        switch (type){
            case Constants.PAGE_TYPE_LOC1:
                return "위치1";
            case Constants.PAGE_TYPE_LOC2:
                return "위치2";
            case Constants.PAGE_TYPE_MM:
                return "철근규격(mm)";
            case Constants.PAGE_TYPE_SPACE:
                return "철근간격(@)";
            case Constants.PAGE_TYPE_COUNT:
                return "철근개수";
            case Constants.PAGE_TYPE_LINE:
                return "철근종류";
            default:
                return "철근간격(@)";
        }
    }

    public static final int CATEGORY_NORMAL = 0;
    public static final int CATEGORY_NORMAL2 = 4;

    /**
     * Page order for six-page categories; five-page categories read it from index 1 onward.
     */
    private static final String[] TYPE_POSITION = new String[]{
            Constants.PAGE_TYPE_LOC1,
            Constants.PAGE_TYPE_LOC2,
            Constants.PAGE_TYPE_COUNT,
            Constants.PAGE_TYPE_LINE,
            Constants.PAGE_TYPE_MM,
            Constants.PAGE_TYPE_SPACE
    };

    /**
     * Picks in the two normal categories never raise the counter.
     */
    public static void plusLoc2PassedCnt(int category) {
        if (category == CATEGORY_NORMAL || category == CATEGORY_NORMAL2) return;
        loc2PassedCnt++;
    }

    public static boolean isLoc2RotationCompleted(int category) {
        // Always true for normal categories because getLoc2Count returns 0 for them; for others, 2
        // picks against 3 loc2 entries gives false.
        return loc2PassedCnt >= getLoc2Count(category);
    }

    //loc2 선택 카운트가 0이 아니면 로테이션이 시작된 것으로 본다.
    public static boolean isLoc2RotationStarted(int category) {
        // The category is ignored and any nonzero count counts, so this is true from the first
        // loc2 pick until the next reset.
        return loc2PassedCnt != 0;
    }

    public static void initLoc2PassedCnt(){
        loc2PassedCnt = 0;
    }

    public static int getLoc2Count(int category) {
        if (category == CATEGORY_NORMAL || category == CATEGORY_NORMAL2) return 0;
        // Position 1 is the loc2 page in a six-page category, so this returns the size of that
        // category's loc2 list, for example 3 for PAGE_CATE_GIDOONG.
        return getList(category, 1).length;
    }
    public static String getType(int category, int position){
        if (category == CATEGORY_NORMAL || category == CATEGORY_NORMAL2){
            //loc1 페이지가 없어 타입이 한 칸씩 밀림
            return TYPE_POSITION[position+1];
        }

        // Positions must stay within 0..5 here, and 0..4 for normal categories because of the +1
        // offset, or the array index goes out of range.
        return TYPE_POSITION[position];
    }

    public static String[] getList(int category, int position){
        String type = getType(category, position);
        // A new array is built on each call, and getShortText expects these exact spellings when
        // it trims or maps entries.
        if (type.equalsIgnoreCase(Constants.PAGE_TYPE_COUNT)){
            return new String[]{"1개","2개","3개","4개","5개","6개","7개","8개","9개","10개"};
        }

        if (type.equalsIgnoreCase(Constants.PAGE_TYPE_LINE)){
            return new String[]{"D","HD","SHD","UHD"};
        }

        if (type.equalsIgnoreCase(Constants.PAGE_TYPE_MM)){
            // Every entry ends in mm, which getShortText removes by dropping the last two
            // characters.
            return new String[]{"10mm","13mm", "16mm","19mm","22mm","25mm","29mm","32mm","35mm","38mm","41mm","51mm"};
        }

        if (type.equalsIgnoreCase(Constants.PAGE_TYPE_SPACE)){
            return new String[]{"@100","@200","@300","@400","@500","@600"};
        }

        if (type.equalsIgnoreCase(Constants.PAGE_TYPE_LOC2)){
            // loc2 choices depend on the category; any category without its own case, the normal
            // ones included, gets the default list.
            switch (category){
                case Constants.PAGE_CATE_BYUK:
                    return new String[]{"수직근", "수직보강근", "수평근", "수평보강근", "전단보강근"};
                case Constants.PAGE_CATE_GIDOONG:
                    return new String[]{"주근", "띠철근", "대근"};
                case Constants.PAGE_CATE_BO:
                    return new String[]{"상부근", "하부근", "늑근"};
                default:
                    return new String[]{"상부근", "상부보강근", "하부근", "하부보강근"};
            }
        }

        // Reached only for the loc1 type; categories other than the three listed get null.
        switch (category){
            case Constants.PAGE_CATE_BYUK:
                return new String[]{"외부", "내부"};
            case Constants.PAGE_CATE_GIDOONG:
                return new String[]{"상부", "하부"};
            case Constants.PAGE_CATE_BO:
                return new String[]{"내단", "외단", "중앙부", "양단"};
            default:
                return null;
        }
    }

    /**
     * i.e. 상부근 -> 상부
     * @param text original text
     * @return shortened text
     */
    public static String getShortText(String text, int category, int position){
        String type = getType(category, position);

        if (type.equalsIgnoreCase(Constants.PAGE_TYPE_COUNT)){
            // Drops the final character and appends a dash, so 10개 becomes 10-.
            return text.substring(0, text.length()-1) + "-";
        }

        if (type.equalsIgnoreCase(Constants.PAGE_TYPE_SPACE)){
            return text;
        }


        if (type.equalsIgnoreCase(Constants.PAGE_TYPE_MM)){
            // For example, 51mm becomes 51.
            return text.substring(0, text.length()-2);
        }

        // Line and location texts map to abbreviations; any text without a case, such as D or 주근,
        // passes through unchanged, and the cases for 내단 and 외단 change nothing.
        switch (text){
            case "HD" : text = "H"; break;
            case "SHD" : text = "S"; break;
            case "UHD" : text = "U"; break;
            case "하부보강근" : text = "하부보강"; break;
            case "상부보강근" : text = "상부보강"; break;
            case "상부근" :   text = "상부"; break;
            case "하부근" :   text = "하부"; break;
            case "내단" :   text = "내단"; break;
            case "외단" :   text = "외단"; break;
            case "중앙부" :   text = "중앙"; break;
            case "전단보강근" :   text = "전단보강"; break;
            case "수직근" :   text = "수직"; break;
            case "수직보강근" : text = "수직보강"; break;
            case "수평근" :   text = "수평"; break;
            case "수평보강근" : text = "수평보강"; break;
        }
        // A loc1 entry gets a trailing colon, so 상부 becomes 상부:.
        if (type.equalsIgnoreCase(Constants.PAGE_TYPE_LOC1)) return text+":";
        else return text;
    }

    /**
     * Must agree with getType's offset: five pages for the normal categories, six for all others.
     */
    public static int getPageCount(int category){
        if (category==CATEGORY_NORMAL || category == CATEGORY_NORMAL2) return 5;
        return 6;
    }



}
