/*
 * ObjectBox entity for one car registration record: plate number, creation date, two license
 * strings and a to-many link to Person. CarHistoryCursor writes the scalar fields and then saves
 * pending changes in person.
 */
package beldato.com.szandroid.domain;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToMany;

import java.util.Date;

/**
 * 车辆登记历史
 */
@Entity
public class CarHistory {
    /**
     * Set by CarHistoryCursor.attachEntity on put, giving the person relation access to the store.
     */
    transient BoxStore __boxStore;

    /**
     * Zero on a new object; put assigns the stored id and writes it back here.
     */
    @Id
    private long id;

    private String carNo;
    private Date createDate;
    private String driverLicense;
    private String license;

    public String getDriverLicense() {
        return driverLicense;
    }

    public void setDriverLicense(String driverLicense) {
        this.driverLicense = driverLicense;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public ToMany<Person> getPerson() {
        return person;
    }

    public void setPerson(ToMany<Person> person) {
        this.person = person;
    }

    /**
     * Built with this object and CarHistory_.person, so the field initialiser needs CarHistory_
     * loaded; it is relation 1 in MyObjectBox.
     */
    private ToMany<Person> person = new ToMany<>(this, CarHistory_.person);

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
