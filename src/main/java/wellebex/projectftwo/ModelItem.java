package wellebex.projectftwo;

import java.io.Serializable;

/**
 * One row of the Backendless table ModelItem; the SDK fills its fields by their column names.
 */
public class ModelItem implements Serializable {
    private String mapName;
    private String imageUrl;

    public String getMapName() {
        return mapName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
