// Stand-in for the Play services module install request (the APIs whose modules to install).
package modelclient;

import java.util.ArrayList;
import java.util.List;

public final class ModelRequestList {
    public final List<Object> models;
    public final boolean urgent;

    private ModelRequestList(List<Object> models, boolean urgent) {
        this.models = models;
        this.urgent = urgent;
    }

    public static ModelRequestList of(List<?> apis, boolean urgent) {
        return new ModelRequestList(new ArrayList<>(apis), urgent);
    }
}
