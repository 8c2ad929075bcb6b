/*
 * Maps Person objects onto an ObjectBox native cursor. put reads the id and the two string
 * properties, passes them to the store in one collect call, writes the assigned id back onto the
 * object and attaches the store to it, then applies the pending changes of its carHistories list.
 * Person_ supplies the property ids and the id getter, and the nested Factory lets the store build
 * one of these cursors for a transaction.
 */
package beldato.com.szandroid.domain;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class PersonCursor extends Cursor<Person> {
    private static final Person_.PersonIdGetter ID_GETTER = Person_.__ID_GETTER;

    /**
     * Property ids taken from Person_; put sends each one next to its value so the store knows
     * which slot holds which property.
     */
    private static final int __ID_name = Person_.name.id;
    private static final int __ID_idCard = Person_.idCard.id;

    public PersonCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Person_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Person entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(Person entity) {
        String name = entity.getName();
        // A null string is sent with property id 0 instead of its real id, so that property is
        // left out of the record rather than written.
        int __id1 = name != null ? __ID_name : 0;
        String idCard = entity.getIdCard();
        int __id2 = idCard != null ? __ID_idCard : 0;

        // The trailing zeros and nulls fill the unused slots of the collect call; an entity id of
        // 0 asks ObjectBox to assign a new id.
        long __assignedId = collect313311(cursor, entity.getId(), 3,
                __id1, name, __id2, idCard,
                0, null, 0, null,
                0, 0L, 0, 0L, 0, 0L,
                0, 0, 0, 0, 0, 0,
                0, 0.0F, 0, 0.0);

        entity.setId(__assignedId);
        // Gives the entity the store reference that its relations use once it is stored.
        attachEntity(entity);

        // Runs after setId, so any relation rows written for carHistories refer to this Person's
        // assigned id.
        checkApplyToManyToDb(entity.getCarHistories(), CarHistory.class);
        return __assignedId;
    }

    private void attachEntity(Person entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    @Internal
    static final class Factory implements CursorFactory<Person> {
        @Override
        public Cursor<Person> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new PersonCursor(tx, cursor, boxStoreForEntities);
        }
    }
}
