/*
 * Keeps entries that pair an id with an editable value, tagged with the column "location", in one
 * class-wide list. set replaces the list contents with entries built from maps keyed "id" and
 * "value", and get returns the live list itself, not a copy.
 */
package kr.co.mitetia.photoapp.Photospecs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Location implements Specs{
    static ArrayList<Specs> specs = new ArrayList<Specs>();
    protected String value;
    protected String id;

    public Location(String id, String value){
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
        return "location";
    }


    /* Static functions for Specs */
    public static void set(List data) {
        specs.clear();
        for (int i=0; i<data.size();i++) {
            // Non-map elements make the cast throw; missing keys become null fields.
            add(Location.create((HashMap)data.get(i)));
        }
    }

    public static Location create(HashMap<String,String> hashmap){
        String value = hashmap.get("value");
        String id = hashmap.get("id");
        return new Location(id, value);
    }

    public static void add(int i, Location spec){
        // Throws IndexOutOfBoundsException unless 0 <= i <= size.
        specs.add(i, spec);
    }

    public static void add(Location spec){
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
