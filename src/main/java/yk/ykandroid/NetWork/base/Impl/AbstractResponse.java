/*
 * Empty base for response types, adding nothing to Response.
 */
package yk.ykandroid.NetWork.base.Impl;

import yk.ykandroid.NetWork.base.Response;

public abstract class AbstractResponse implements Response {
}
