/*
 * Listens for FragmentManager back-stack changes on behalf of a held owner. Four callbacks pass
 * this object and their arguments straight to static methods of g0_2, and U1 passes the owner to
 * d8_2.a.
 */
package app.ui;

import androidx.activity.BackEventCompat;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.g0_2;

import com.ogury.ed.internal.d8_2;

public final class FragmentLifecycleAdapter
  implements FragmentManager.OnBackStackChangedListener
{

  /**
   * The owner is fixed in the constructor, and U1 is the only method that reads it.
   */
  public final d8_2
    owner;


  public FragmentLifecycleAdapter(d8_2 owner) {
    this.owner = owner;
  }

  @Override
  public void K0(@NonNull BackEventCompat event) {
       g0_2.c(this, event);
  }

  @Override
  public void Q1() {
    g0_2.a(this);
  }

  @Override
  public void R0(@NonNull Fragment fragment, boolean enter) {
    g0_2.b(this, fragment, enter);
  }

  @Override
  public final void U1() {
     d8_2.a(owner);
  }

  @Override
  public void z1(@NonNull Fragment fragment, boolean enter) {
    g0_2.d(this, fragment, enter);
  }

}
