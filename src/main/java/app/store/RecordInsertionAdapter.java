package app.store;

/** A DAO's insertion adapter (TableInsertionAdapter) as the insert tasks call it. */
public interface RecordInsertionAdapter {
    void insert(Object entity);
}
