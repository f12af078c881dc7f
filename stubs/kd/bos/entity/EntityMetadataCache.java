// Stands in for the host platform: entity metadata: an entity's type as its layout declares it, else as the store's rows give it.
package kd.bos.entity;

import host.Store;

public final class EntityMetadataCache {
    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entity) {
        return (MainEntityType) Store.get().type(entity);
    }
}
