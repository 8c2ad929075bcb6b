/*
 * Static ObjectBox metadata for CarHistory. It holds the entity name and id, a Property descriptor
 * per column used by queries and the cursor, the id getter, the cursor factory and the
 * RelationInfo for the person link. MyObjectBox registers __INSTANCE with the store builder, which
 * reads the rest through the EntityInfo methods.
 */
package beldato.com.szandroid.domain;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.relation.RelationInfo;

import java.util.Date;
import java.util.List;

public final class CarHistory_ implements EntityInfo<CarHistory> {

    public static final String __DB_NAME = "CarHistory";

    public static final int __ENTITY_ID = 1;

    public static final String __ENTITY_NAME = "CarHistory";

    public static final Class<CarHistory> __ENTITY_CLASS = CarHistory.class;
    public static final CursorFactory<CarHistory> __CURSOR_FACTORY = new CarHistoryCursor.Factory();
    @Internal
    static final CarHistoryIdGetter __ID_GETTER = new CarHistoryIdGetter();

    /**
     * The second argument is the property id used in MyObjectBox (1 to 5 below); the true flag
     * marks this as the id column.
     */
    public static final Property id = new Property(0, 1, long.class, "id", true, "id");

    public static final Property carNo = new Property(1, 2, String.class, "carNo");

    public static final Property createDate = new Property(2, 3, Date.class, "createDate");

    public static final Property driverLicense = new Property(3, 4, String.class, "driverLicense");

    public static final Property license = new Property(4, 5, String.class, "license");


    /**
     * Listed in the order of each Property's first argument, 0 to 4.
     */
    public static final Property[] __ALL_PROPERTIES = {
            id,
            carNo,
            createDate,
            driverLicense,
            license
    };

    public static final Property __ID_PROPERTY = id;
    /**
     * Must stay above person: static fields initialise top to bottom, and RelationInfo takes
     * __INSTANCE as its source.
     */
    public static final CarHistory_ __INSTANCE = new CarHistory_();

    /**
     * Targets Person_ and reads the list through getPerson; the final 1 matches relation id 1 for
     * "person" in MyObjectBox.
     */
    public static final RelationInfo<Person> person = new RelationInfo<>(__INSTANCE, Person_.__INSTANCE,
            new ToManyGetter<CarHistory>() {
                @Override
                public List<Person> getToMany(CarHistory entity) {
                    return entity.getPerson();
                }
            }, 1);

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<CarHistory> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<CarHistory> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<CarHistory> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Used by CarHistoryCursor.getId and returned from getIdGetter.
     */
    @Internal
    static final class CarHistoryIdGetter implements IdGetter<CarHistory> {

        @Override
        public long getId(CarHistory object) {
            return object.getId();
        }
    }
}
