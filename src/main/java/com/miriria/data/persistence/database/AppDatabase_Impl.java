/*
 * Supplies the concrete database class on top of AppDatabase, answering the inherited hooks h, g,
 * p, o and j with fixed configuration and handing out two lazily created DAO implementations. h
 * wraps the config, an AppDatabaseOpenDelegate bound to this instance and two fixed strings in a
 * w_2, and asks config.c to produce the returned h_2. The public static methods let code outside
 * the class read the inherited field h, write the field a and call the method u. userDao and
 * contentDao may be called from any thread, and each returns one shared instance per database
 * object.
 */
package com.miriria.data.persistence.database;

import dao.DraftVideoDao;
import dao.DraftVideoDaoImpl;
import dao.FeedDataDao;
import dao.FeedDataDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import r9.o_2;
import r9.w_2;

import roomhelper.AppDatabaseOpenDelegate;

import w9.g_2;
import w9.h_2;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * volatile lets the unlocked read in userDao see a fully built DraftVideoDaoImpl; userDao
   * assigns it at most once, under the lock.
   */
  public volatile DraftVideoDaoImpl _draftVideoDao;

  public volatile FeedDataDaoImpl _feedDataDao;

  // Static accessors to the inherited callback list and database state.
  public static List getCallbacks(AppDatabase_Impl impl) {
    return impl.h;
  }

  public static void setDatabase(AppDatabase_Impl impl, g_2 database) {
    impl.a = database;
  }

  public static List callbacks(AppDatabase_Impl impl) {
    return impl.h;
  }

  public static void initDatabase(AppDatabase_Impl impl, g_2 database) {
    impl.u(database);
  }

  public static List callbackList(AppDatabase_Impl impl) {
    return impl.h;
  }

  public static List currentCallbacks(AppDatabase_Impl impl) {
    return impl.h;
  }

  public static List registeredCallbacks(AppDatabase_Impl impl) {
    return impl.h;
  }

  public static List readCallbacks(AppDatabase_Impl impl) {
    return impl.h;
  }

  public static List fetchCallbacks(AppDatabase_Impl impl) {
    return impl.h;
  }

  public static List callbacksOf(AppDatabase_Impl impl) {
    return impl.h;
  }

  public static List databaseCallbacks(AppDatabase_Impl impl) {
    return impl.h;
  }

  @Override
  public h_2 h(r9.f_2 config) {
    final w_2 _openCallback = new w_2(config, new AppDatabaseOpenDelegate(this), "150d44d8cd028e8c6840eec7c6d1c42c", "3728a0d1d0299ffa67eacb9b5b627924");
    // The builder takes config.a and config.b and the callback before b() completes it; config.c
    // then creates the result from that configuration.
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.a).d(config.b).c(_openCallback).b();
    final h_2 _helper = config.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public o_2 g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both maps are empty, so only the names DraftVideo and FeedData are passed to o_2 with this
    // instance.
    return new o_2(this, _shadowTablesMap, _viewTables, "DraftVideo","FeedData");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> p() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO interface, not its Impl class, is the key, mapped to the list its implementation
    // reports from getRequiredConverters.
    _typeConvertersMap.put(DraftVideoDao.class, DraftVideoDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(FeedDataDao.class, FeedDataDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends s9.a_2>> o() {
    final HashSet<Class<? extends s9.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends s9.a_2>>();
    // This set is always empty, and j likewise ignores its map and returns an empty list.
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<s9.b_2> j(
      final Map<Class<? extends s9.a_2>, s9.a_2> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public DraftVideoDao userDao() {
    // The fast path skips the lock once the DAO exists; the second null test inside
    // synchronized(this) stops two threads that both saw null from building two instances.
    if (_draftVideoDao != null) {
      return _draftVideoDao;
    } else {
      synchronized(this) {
        if(_draftVideoDao == null) {
          _draftVideoDao = new DraftVideoDaoImpl(this);
        }
        return _draftVideoDao;
      }
    }
  }

  @Override
  public FeedDataDao contentDao() {
    // Same double-checked pattern as userDao, guarded by the same lock on this, so creating either
    // DAO briefly blocks creation of the other.
    if (_feedDataDao != null) {
      return _feedDataDao;
    } else {
      synchronized(this) {
        if(_feedDataDao == null) {
          _feedDataDao = new FeedDataDaoImpl(this);
        }
        return _feedDataDao;
      }
    }
  }
}
