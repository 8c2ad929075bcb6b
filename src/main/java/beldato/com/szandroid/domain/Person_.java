/*
 * Describes the Person entity to ObjectBox: its names, entity id and class, its three properties
 * with their ids, how to read an object's id and how to create its cursor. PersonCursor reads the
 * property ids and the id getter from here. carHistories describes the to-many link from a Person
 * to CarHistory objects, reached through the list that its getter returns.
 */
package beldato.com.szandroid.domain;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.relation.RelationInfo;

import java.util.List;

public final class Person_ implements EntityInfo<Person> {
    public static final String __DB_NAME = "Person";

    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "Person";

    public static final Class<Person> __ENTITY_CLASS = Person.class;

    public static final CursorFactory<Person> __CURSOR_FACTORY = new PersonCursor.Factory();

    @Internal
    static final PersonIdGetter __ID_GETTER = new PersonIdGetter();

    /**
     * The first number is the position in __ALL_PROPERTIES (0, 1, 2 here) and the second is the
     * property id PersonCursor sends with each value; true marks this as the id property.
     */
    public final static Property id = new Property(0, 1, long.class, "id", true, "id");

    public final static Property name = new Property(1, 2, String.class, "name");

    public final static Property idCard = new Property(2, 3, String.class, "idCard");

    /**
     * Order must match the first constructor argument of each property.
     */
    public final static Property[] __ALL_PROPERTIES = new Property[]{
            id,
            name,
            idCard
    };

    public final static Property __ID_PROPERTY = id;

    /**
     * Must stay above carHistories: static fields initialise in textual order, so moving this line
     * below would hand the RelationInfo constructor a null source entity.
     */
    public final static Person_ __INSTANCE = new Person_();

    public final static RelationInfo<CarHistory> carHistories =
            new RelationInfo<>(__INSTANCE,
                    CarHistory_.__INSTANCE,
                    new ToManyGetter<Person>() {
                        @Override
                        public List<CarHistory> getToMany(Person entity) {
                            return entity.getCarHistories();
                        }
                    }, 2);

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<Person> getEntityClass() {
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
    public IdGetter<Person> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Person> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class PersonIdGetter implements IdGetter<Person> {
        @Override
        public long getId(Person object) {
            return object.getId();
        }
    }
 

}
