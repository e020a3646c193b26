// Stand-in of the host platform: a localized property value as the ORM loads it.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
}
