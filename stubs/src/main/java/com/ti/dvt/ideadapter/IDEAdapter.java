// Stand-in for the debugger IDE that hosts these parts.
package com.ti.dvt.ideadapter;

/**
 * The IDE as the parts use it: its CPUs by name, and connecting to the target.
 */
public interface IDEAdapter {

	IDECPU getCPUByName(String name);

	IDECPU[] getCPUs();

	void connect();
}
