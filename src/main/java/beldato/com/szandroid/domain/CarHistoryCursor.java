/*
 * Writes CarHistory objects into ObjectBox. put gathers the non-null string and date fields and
 * passes them with their property ids to one native collect call. It then stores the returned id
 * on the object, attaches the store and flushes the person relation. CarHistory_ hands the Factory
 * to the store, which uses it to create a cursor per transaction.
 */
package beldato.com.szandroid.domain;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

public final class CarHistoryCursor extends Cursor<CarHistory> {
    private static final CarHistory_.CarHistoryIdGetter ID_GETTER = CarHistory_.__ID_GETTER;

    /**
     * Property ids come from CarHistory_ and match MyObjectBox: carNo 2, createDate 3,
     * driverLicense 4, license 5.
     */
    private static final int __ID_carNo = CarHistory_.carNo.id;
    private static final int __ID_createDate = CarHistory_.createDate.id;
    private static final int __ID_driverLicense = CarHistory_.driverLicense.id;
    private static final int __ID_license = CarHistory_.license.id;


    public CarHistoryCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CarHistory_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(CarHistory entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(CarHistory entity) {
        String carNo = entity.getCarNo();
        // An id of 0 leaves that slot out of the collect call, so null fields are not written.
        int __id1 = carNo != null ? __ID_carNo : 0;
        String driverLicense = entity.getDriverLicense();
        int __id4 = driverLicense != null ? __ID_driverLicense : 0;
        String license = entity.getLicense();
        int __id5 = license != null ? __ID_license : 0;
        Date createDate = entity.getCreateDate();
        int __id3 = createDate != null ? __ID_createDate : 0;

        // Unused slots are passed as 0 or null, and the date goes as epoch milliseconds from
        // getTime. The call returns the id the record was stored under.
        long __assignedId = collect313311(cursor, entity.getId(), 3, __id1, carNo, __id4, driverLicense, __id5, license, 0,null, __id3, __id3 != 0 ? createDate.getTime() : 0L, 0, 0L, 0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);

        // Written back so later puts update the same record and the relation step below has an
        // owner id.
        entity.setId(__assignedId);


        attachEntity(entity);
        // Runs after the id is known, so Person links refer to the saved record.
        checkApplyToManyToDb(entity.getPerson(), Person.class);
        return __assignedId;
    }

    private void attachEntity(CarHistory entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    @Internal
    static final class Factory implements CursorFactory<CarHistory> {
        @Override
        public Cursor<CarHistory> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new CarHistoryCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
