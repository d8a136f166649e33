/* Stand-in of the platform, written from its callers here: a form's page cache of texts. */
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);

    void saveChanges();
}
