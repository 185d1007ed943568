/*
 * Stand-in for the platform's data entity base type: the mark of anything the ORM can clone.
 */
package kd.bos.dataentity.entity;

public interface IDataEntityBase {
}
