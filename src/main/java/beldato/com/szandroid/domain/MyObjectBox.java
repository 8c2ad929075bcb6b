/*
 * Prepares the ObjectBox store builder. getModel encodes both entities, their properties and the
 * two relations into a byte model, and builder registers CarHistory_ and Person_ so the store can
 * map each class onto that model. Callers finish the returned builder to open the store.
 */
package beldato.com.szandroid.domain;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {


    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());

        builder.entity(CarHistory_.__INSTANCE);
        builder.entity(Person_.__INSTANCE);


        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Highest entity, index and relation ids in use, each with its uid; these must agree with
        // the declarations below.
        modelBuilder.lastEntityId(2, 2943824933315158568L);
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(2, 2611143045758795361L);
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("CarHistory");
        // lastPropertyId repeats property 5, license, with the same uid as its declaration below.
        entityBuilder.id(1, 8530781779588039488L).lastPropertyId(5, 8612201535776402782L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 7676312353493305058L).flags(5);
        entityBuilder.property("carNo", 9).id(2, 9096963029072595387L);
        entityBuilder.property("createDate", 10).id(3, 3621249827288210267L);
        entityBuilder.property("driverLicense", 9).id(4, 8657264610502736996L);
        entityBuilder.property("license", 9).id(5, 8612201535776402782L);
        // "person" is relation 1 and points to entity 2, Person, as CarHistory_.person does.
        entityBuilder.relation("person", 1, 3390699520772583924L, 2, 2943824933315158568L);
        entityBuilder.entityDone();
        entityBuilder = modelBuilder.entity("Person");
        entityBuilder.id(2, 2943824933315158568L).lastPropertyId(3, 3039274512509038414L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 4857278006199725183L).flags(5);
        entityBuilder.property("name", 9).id(2, 3412283654856201759L);
        entityBuilder.property("idCard", 9).id(3, 3039274512509038414L);
        // The reverse link is relation 2, from Person back to entity 1, CarHistory.
        entityBuilder.relation("carHistories", 2, 2611143045758795361L, 1, 8530781779588039488L);
        entityBuilder.entityDone();
        return modelBuilder.build();
    }
}
