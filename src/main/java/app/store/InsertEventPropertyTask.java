/*
 * A coroutine body that writes one event property record to the companion's database. Each launch
 * runs create for a fresh instance holding the same record, then invoke calls that instance's
 * invokeSuspend, which does the work in one transaction and returns Unit.
 */
package app.store;

import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.localrespository.AppDatabase;
import com.calvomex.insights.localrespository.AppDatabase_Impl;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import app.entities.EventPropertyRecord;

// Inserts an event property record into the local database within a transaction.
public final class InsertEventPropertyTask extends SuspendLambda implements Function2<Object, Object, Object> {
   public final EventPropertyRecord property;

   public InsertEventPropertyTask(EventPropertyRecord eventPropertyRecord, Continuation continuation) {
      super(2, continuation);
      this.property = eventPropertyRecord;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      // The value argument is ignored; only the record is carried over.
      return new InsertEventPropertyTask(this.property, continuation);
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      return ((InsertEventPropertyTask)this.create((CoroutineScope)p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // If the coroutine was resumed with a failure, this rethrows it before any database work.
      ResultKt.throwOnFailure(result);
      // Throws if EventManager's lateinit database has not been set yet.
      EventPropertyDao dao = EventManager.Companion.getDatabase().getEventPropertyDao();
      EventPropertyRecord record = this.property;
      AppDatabase database = (AppDatabase_Impl)dao.__db;
      database.assertNotSuspendingTransaction();
      database.beginTransaction();

      try {
         ((RecordInsertionAdapter)dao.__insertionAdapterOfEventPropertyRecord).insert(record);
         // Reached only when the insert returned normally; without this mark, endTransaction rolls
         // the insert back.
         database.setTransactionSuccessful();
      } finally {
         // In finally so the transaction is closed even when the insert throws.
         database.endTransaction();
      }

      return Unit.INSTANCE;
   }
}
