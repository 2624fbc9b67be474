/*
 * Declares no fields or methods, so instances carry no data.
 */
package com.ixtalor.countrypd.pojo;

public class EmptyContentsBean {

}
