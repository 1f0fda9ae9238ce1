/*
 * Contract for entries exposing an id, an editable value and a column name.
 */
package kr.co.mitetia.photoapp.Photospecs;

public interface Specs {
    public String getValue();
    public String getId();
    public void setValue(String value);
    public String getColumn();
}
