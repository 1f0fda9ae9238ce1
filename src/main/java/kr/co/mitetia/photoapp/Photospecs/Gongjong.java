/*
 * Keeps entries that pair an id with an editable value, tagged with the column "gongjong", in one
 * static list that all callers share. set clears the list and refills it from maps keyed "id" and
 * "value". The static accessors hand back that same list, and isDefault separates entries whose id
 * carries the "DEFAULT" prefix.
 */
package kr.co.mitetia.photoapp.Photospecs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Gongjong implements Specs{
    static ArrayList<Specs> specs = new ArrayList<Specs>();
    protected String value;
    protected String id;

    public Gongjong(String id, String value){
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
        return "gongjong";
    }

    public boolean isDefault() {
        // The length check keeps substring from throwing on short ids: "DEFAULT_2" gives true, and
        // "DEF" gives false with no exception; a null id throws NullPointerException.
        return id.length() >= "DEFAULT".length() && id.substring(0,"DEFAULT".length()).equals("DEFAULT");
    }


    /* Static functions for Specs */
    public static void set(List data) {
        specs.clear();
        for (int i=0; i<data.size();i++) {
            // A missing "id" key yields a null id, which isDefault then cannot handle.
            add(Gongjong.create((HashMap)data.get(i)));
        }
    }

    public static Gongjong create(HashMap<String,String> hashmap){
        String value = hashmap.get("value");
        String id = hashmap.get("id");
        return new Gongjong(id, value);
    }

    public static void add(int i, Gongjong spec){
        specs.add(i, spec);
    }

    public static void add(Gongjong spec){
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
