/*
 * Keeps entries that pair an id with an editable value, all tagged with the column "constnm", in
 * one static list shared by the whole class. set rebuilds that list from maps keyed "id" and
 * "value", add grows it, and get and getSpecs return the list object itself.
 */
package kr.co.mitetia.photoapp.Photospecs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Constnm implements Specs{
    /**
     * The list is class-wide, and get returns it directly, so anyone holding it sees later clears
     * and adds.
     */
    static ArrayList<Specs> specs = new ArrayList<Specs>();
    protected String value;
    protected String id;

    public Constnm(String id, String value){
        this.id = id;
        this.value = value;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getColumn() {
        return "constnm";
    }

    public String getAddDialogMessage() {
        return "공사명을 입력해주세요.";
    }



    /* Static functions for Specs */
    public static void set(List data) {
        specs.clear();
        for (int i=0; i<data.size();i++) {
            // Each element must be a map or the cast throws ClassCastException; a missing key
            // leaves id or value null instead of failing.
            add(Constnm.create((HashMap)data.get(i)));
        }
    }

    public static Constnm create(HashMap<String,String> hashmap){
        String value = hashmap.get("value");
        String id = hashmap.get("id");
        return new Constnm(id, value);
    }

    /**
     * Throws IndexOutOfBoundsException unless 0 <= i <= size.
     */
    public static void add(int i, Constnm spec){
        specs.add(i, spec);
    }

    public static void add(Constnm spec){
        specs.add(spec);
    }

    public static ArrayList<Specs> get(){
        return specs;
    }
    public static Specs get(int i){
        return specs.get(i);
    }

    public static ArrayList<Specs> getSpecs() {
        return specs;
    }
}
