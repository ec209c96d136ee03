/*
 * Shows the entries of one main rubric as a horizontal Gallery and keeps track of the chosen
 * entry. Selection and click both lead into select, which stores the position, marks it in the
 * adapter and asks the hosting Newsactivity to show that entry's content, so the context passed in
 * must be that activity. setMainRubric must run before any selection, move or getNbItems, because
 * those use the adapter it creates.
 */
package ch.dorbero.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import ch.dorbero.mobile.activity.Newsactivity;
import ch.dorbero.mobile.data.rubric.MainRubric;

public class DorberoSubMenu extends Gallery implements AdapterView.OnItemSelectedListener,
                                                         AdapterView.OnItemClickListener {
  private int _crtPosition;
  private Context _context;
  private SubMenuAdapter _subMenuAdapter;



  /**
   * Constructor of Menu
   *
   * @param context : main context of the application.
   */
  public DorberoSubMenu(Context context) {
    super(context);
    init(context);
  }



  public DorberoSubMenu(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }



  public void setMainRubric(MainRubric mainRubric) {
    _subMenuAdapter = new SubMenuAdapter(_context, mainRubric);
    setAdapter(_subMenuAdapter);
  }



  private void init(Context context) {
    _context = context;

    setSpacing(0);
    _crtPosition = 0;

    // A selection is reported only when a fling stops, so the content changes once rather than for
    // every entry passed on the way.
    setCallbackDuringFling(false);

    setOnItemSelectedListener(this);
    setOnItemClickListener(this);
  }



  @Override
  public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
    select(position);
  }



  @Override
  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    select(position);
  }



  private void select(int position) {
    _crtPosition = position;
    _subMenuAdapter.setSelected(position);

    ((Newsactivity) _context).changeSubContent(position);
  }


  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }



  public void moveMenuRight() {
    if (_crtPosition == getCount() - 1)
      return;

    _subMenuAdapter.setSelected(_crtPosition + 1);
    // _crtPosition is not changed here; it is updated only when the resulting selection reaches
    // select.
    setSelection(_crtPosition + 1, true);

  }



  public void moveMenuLeft() {
    if (_crtPosition == 0)
      return;

    _subMenuAdapter.setSelected(_crtPosition - 1);
    setSelection(_crtPosition - 1, true);
  }



  /**
   *
   * @return the position of the current submenu element.
   */
  public int getPosition() {
    return _crtPosition;
  }



  public int getNbItems() {
    return _subMenuAdapter.getCount();
  }

}
