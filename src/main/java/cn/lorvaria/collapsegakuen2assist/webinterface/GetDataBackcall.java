package cn.lorvaria.collapsegakuen2assist.webinterface;

/**
 * Receives the parsed result of a request: backcall with the data, errorBackcall when there is none.
 */
public interface GetDataBackcall {

	void backcall(Object object);

	void errorBackcall(Object object);
}
