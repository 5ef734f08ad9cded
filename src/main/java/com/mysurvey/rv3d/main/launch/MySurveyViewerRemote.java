package com.mysurvey.rv3d.main.launch;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * The remote interface of a running viewer, bound in the RMI registry on this machine: a second
 * start of the program hands its arguments to the first one through it.
 */
public interface MySurveyViewerRemote extends Remote {

	/**
	 * Hands the arguments of a start of the program to the running viewer.
	 *
	 * @param arguments the parsed arguments (option to value)
	 * @return whether the running viewer took them
	 */
	boolean call(Map<String, String> arguments) throws RemoteException;

	/**
	 * Links this viewer to another one, to which it hands on the calls it gets.
	 *
	 * @return whether the link was made
	 */
	boolean link(MySurveyViewerRemote remote) throws RemoteException;
}
