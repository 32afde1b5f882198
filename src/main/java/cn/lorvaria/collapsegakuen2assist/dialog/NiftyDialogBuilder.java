package cn.lorvaria.collapsegakuen2assist.dialog;

/**
 * Only declared as a field of MainPage; nothing in the app uses it.
 */
public class NiftyDialogBuilder {
}
