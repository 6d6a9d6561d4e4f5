/*
 * Declares a class whose only member is a private field of its own type.
 */
package com.quanora.povertyalleviation.db;

/**
 * 数据库类
 *
 */
public class DBhelper {

	private DBhelper dBhelper;

}
