/*
 * Shows a menu of link rows in a RecyclerView, with the entries chosen by the device locale's
 * country. onCreateView inflates the layout and binds recyclerUser. onActivityCreated then reads
 * the country, sets IsCN and calls initView, which fills list with header and item rows and
 * attaches an adapter and a click listener. A click on a row with a URL opens it with ACTION_VIEW,
 * a link row with an empty URL opens showDialog, and the last row opens PhonePreferActivity.
 * showDialog launches the com.tencent.mm app only when isWeixinAvilible finds that package
 * installed.
 */
package com.selnelor.dv.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.gku.alex.R;
import com.selnelor.dv.setting.PhonePreferActivity;
import com.selnelor.dv.ui.HomeActivity;
import com.selnelor.dv.ui.adapter.UserCenterRecyAdapter;
import com.selnelor.dv.ui.model.UserCenterItem;

import java.util.ArrayList;
import java.util.List;

public class FragmentUserCenter extends Fragment {
    @Bind(R.id.recycler_user)
    RecyclerView recyclerUser;
    /**
     * Rows shown by the adapter; the click listener indexes into this same list by adapter
     * position, so both must see the same contents.
     */
    private ArrayList<UserCenterItem> list = new ArrayList<>();
    private UserCenterRecyAdapter adapter;
    /**
     * True only when the locale country is exactly "CN"; it is set in onActivityCreated before
     * initView runs.
     */
    private boolean IsCN;

    public FragmentUserCenter() {
    }

    /**
     * Attaches an empty Bundle so getArguments returns a non-null Bundle; no argument keys are
     * set.
     */
    public static FragmentUserCenter newInstance() {

        FragmentUserCenter fragment = new FragmentUserCenter();

        Bundle bundle = new Bundle();

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_user_center, container, false);

        // This must run before initView, which uses recyclerUser; the fragment lifecycle calls
        // onCreateView before onActivityCreated.
        ButterKnife.bind(this, root);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unbinding nulls recyclerUser so the fragment does not keep the destroyed view.
        ButterKnife.unbind(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Resources res = getContext().getResources();
        Configuration config = res.getConfiguration();
        // Example: a zh_CN locale gives "CN" and the first list, while en_US gives "US" and the
        // other list. Only the country is tested, not the language.
        String country = config.locale.getCountry();//获取语言环境
        Log.d("4124124152", "onActivityCreated: ---------------  " + country);
        IsCN = country.equals("CN");

        initView(IsCN);
    }

    private void initView(boolean isCN) {
        // list is a field that outlives the view, so clearing it keeps a second call, such as
        // after the view is recreated, from appending a duplicate set of rows.
        if (list.size() != 0) {
            list.clear();
        }
        // Title rows pass true, a heading, a null name, drawable -1, an empty URL and false; item
        // rows pass a name, an icon and a URL. The CN list has 11 rows and the other has 7, and
        // each ends with the settings row that the click handler finds by last position.
        if (isCN) {
            list.add(new UserCenterItem(true, getResources().getString(R.string.mall), null, -1, "", false));
            list.add(new UserCenterItem(false, "", getResources().getString(R.string.taobao), R.drawable.icon_personal_shop_tb, "https://store-one.example", true));
            list.add(new UserCenterItem(false, "", getResources().getString(R.string.jd_self), R.drawable.icon_personal_shop_jdzy, "https://store-two.example/index.html", true));
            list.add(new UserCenterItem(false, "", getResources().getString(R.string.jd), R.drawable.icon_personal_shop_jdpop, "https://store-three.example/index.html", true));
            list.add(new UserCenterItem(true, getResources().getString(R.string.social_contact), null, -1, "", false));
            list.add(new UserCenterItem(false, "", getResources().getString(R.string.sina_webo), R.drawable.icon_personal_social_xlweibo, "https://social.example/p/1", true));
            // An out-link row with an empty URL, so clicking it opens showDialog instead of a
            // viewer.
            list.add(new UserCenterItem(false, "", getResources().getString(R.string.wechat_public), R.drawable.icon_personal_social_weixin, "", true));
            list.add(new UserCenterItem(true, "", null, -1, "", false));
            list.add(new UserCenterItem(false, "", getResources().getString(R.string.help), R.drawable.icon_personal_help, "http://www.camera-help.example/index.php?r=article/Category/index&class_id=19", true));
            list.add(new UserCenterItem(true, "", null, -1, "", false));
            // Not an out link, so a click on it reaches the last-position test: index 10 here and
            // index 6 in the other list.
            list.add(new UserCenterItem(false, "", getResources().getString(R.string.setting), R.drawable.icon_personal_set_up, "", false));
        } else {
            list.add(new UserCenterItem(true, getResources().getString(R.string.social_contact), null, -1, "", false));
            list.add(new UserCenterItem(false, "", getResources().getString(R.string.face_book), R.drawable.icon_personal_social_facebook, "https://www.facebook.com/", true));
            list.add(new UserCenterItem(false, "", getResources().getString(R.string.youtube), R.drawable.icon_personal_social_youtobe, "https://www.youtube.com/", true));
            list.add(new UserCenterItem(true, "", null, -1, "", false));
            list.add(new UserCenterItem(false, "", getResources().getString(R.string.help), R.drawable.icon_personal_help, "http://en.camera-help.example/index.php?r=article/Category/index&class_id=15", true));
            list.add(new UserCenterItem(true, "", null, -1, "", false));
            list.add(new UserCenterItem(false, "", getResources().getString(R.string.setting), R.drawable.icon_personal_set_up, "", false));
        }

        LinearLayoutManager ms = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerUser.setLayoutManager(ms);
        adapter = new UserCenterRecyAdapter(getActivity(), list);
        adapter.setOnItemClickListener(new UserCenterRecyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Example in the CN list: position 1 has a URL and opens it, position 6 has an
                // empty URL and shows the dialog, and position 10 is the last row and starts
                // PhonePreferActivity. The headers at 0, 4, 7 and 9 do nothing.
                if (list.get(position).isOutLink()) {
                    if (list.get(position).getUrl().equals("")) {
                        showDialog();
                    } else {
                        String url = list.get(position).getUrl();
                        Uri uri = Uri.parse(url);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                        // Sets the static HomeActivity.IsOutLink flag after the viewer activity is
                        // started.
                        HomeActivity.IsOutLink = true;
                    }
                } else {
                    // Only the final row acts here; title rows also reach this branch and are
                    // ignored.
                    if (position == list.size() - 1) {
                        startActivity(new Intent(getActivity(), PhonePreferActivity.class));
                    }
                }
            }
        });

        recyclerUser.setAdapter(adapter);
    }

    /**
     * Builds a cancelable dialog from layout_wechat_center and wires its cancel and sure buttons;
     * each button path ends by dismissing the dialog.
     */
    public void showDialog() {
        //dialog参数设置
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());  //先得到构造器
        final View view = View.inflate(getContext(), R.layout.layout_wechat_center, null);
        builder.setView(view);
        builder.setCancelable(true);
        final Dialog dialog = builder.create();
        Button btnCancel = (Button) view.findViewById(R.id.cancel);
        Button btnOK = (Button) view.findViewById(R.id.sure);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks for the package first so startActivity is not called with a component
                // that is not installed; otherwise a short toast is shown.
                if (isWeixinAvilible(getContext())) {
                    Intent intent = new Intent();
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // NEW_TASK lets the target launcher activity start in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                    dialog.dismiss();
                } else {
                    Toast.makeText(getContext(), "你还没有安装微信APP", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Walks the installed package list and returns true on the first package name equal to
     * "com.tencent.mm". It returns false when none match or the list is null, and the cost grows
     * with the number of installed packages.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }
}
