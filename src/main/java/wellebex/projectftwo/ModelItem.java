/*
 * Holds one map's name, picture URL and zip URL; being Serializable lets ActivityMap receive it as
 * an intent extra. It has no setters.
 */
package wellebex.projectftwo;

import java.io.Serializable;

/** A row of the Backendless table ModelItem; the SDK fills the fields named after its columns. */
public class ModelItem implements Serializable {
    private String mapName;
    private String imageUrl;
    private String mapUrl;

    public String getMapName() {
        return mapName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMapUrl() {
        return mapUrl;
    }
}
