/*
 * A marker event with no fields; receivers act on its type alone.
 */
package com.norlalia.palmfactory.rxbus.event;

public class UserInfoUpdateEvent {
}
