/*
 * Declares an empty interface with no methods; IpcManager keeps one in its listener field.
 */
package com.dalralia.plug.ipc;

public interface IpcListener {
}
