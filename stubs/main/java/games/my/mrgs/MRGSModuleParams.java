/*
 * Stand-in for MRGS's MRGSModuleParams (games.my.mrgs, MRGS core): the settings of an optional
 * MRGS module; the project passes none.
 */
package games.my.mrgs;

public abstract class MRGSModuleParams {
}
