// Stands in for the host platform: the type of a query entity: a main entity with the entities joined to it.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.list.JoinEntity;

public class QueryEntityType extends MainEntityType {
    private final String entityName;
    private final List<JoinEntity> joinEntitys = new ArrayList<>();

    public QueryEntityType(String name, String entityName) {
        super(name);
        this.entityName = entityName;
    }

    /** The main entity the query reads. */
    public String getEntityName() {
        return entityName;
    }

    public List<JoinEntity> getJoinEntitys() {
        return joinEntitys;
    }
}
