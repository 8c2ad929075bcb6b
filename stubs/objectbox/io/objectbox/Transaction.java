/* Stand-in for the ObjectBox 1.x Transaction: the in-memory store needs no transaction state. */
package io.objectbox;

public class Transaction {
}
