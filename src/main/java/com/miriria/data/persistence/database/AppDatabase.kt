/*
 * Declares a database type that exposes data access objects for users and content.
 */
package com.miriria.data.persistence.database

import dao.ContentDao
import dao.UserDao
import r9.u_2

abstract class AppDatabase : u_2() {
    abstract fun userDao(): UserDao
    abstract fun contentDao(): ContentDao

    companion object
}
