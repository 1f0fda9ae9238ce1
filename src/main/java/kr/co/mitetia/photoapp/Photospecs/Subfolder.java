/*
 * Keeps entries that pair an id with an editable value, tagged with the column "subfolder", in one
 * static list shared by the whole class. set clears and rebuilds the list from maps keyed "id" and
 * "value", add inserts into it, and get and getSpecs return the list object itself.
 * getAddDialogMessage supplies a fixed prompt string.
 */
package kr.co.mitetia.photoapp.Photospecs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Subfolder implements Specs{
    static ArrayList<Specs> specs = new ArrayList<Specs>();
    protected String value;
    protected String id;

    public Subfolder(String id, String value){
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
        return "subfolder";
    }

    public String getAddDialogMessage() {
        return "하위폴더를 입력해주세요.";
    }


    /* Static functions for Specs */
    public static void set(List data) {
        specs.clear();
        for (int i=0; i<data.size();i++) {
            // Each element must be a map or the cast throws ClassCastException; a missing key
            // leaves id or value null.
            add(Subfolder.create((HashMap)data.get(i)));
        }
    }

    public static Subfolder create(HashMap<String,String> hashmap){
        String value = hashmap.get("value");
        String id = hashmap.get("id");
        return new Subfolder(id, value);
    }

    public static void add(int i, Subfolder spec){
        // Throws IndexOutOfBoundsException unless 0 <= i <= size.
        specs.add(i, spec);
    }

    public static void add(Subfolder spec){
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
