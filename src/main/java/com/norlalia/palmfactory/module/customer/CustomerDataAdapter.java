/*
 * Fills a ListView-style list with customer detail rows from a caller-owned list of
 * CustomerDetailBean, choosing one of two row layouts by each bean's type field. getView inflates
 * a layout, caches its child views in a holder stored as the view tag, and reuses recycled views
 * of the same type. Type 0 rows show a day heading in MM-dd form. Other rows show an HH:mm time, a
 * content sentence built from theme and time, and connector lines toggled by position. Both date
 * helpers parse the bean's createtime string and return an empty string when parsing fails.
 */
package com.norlalia.palmfactory.module.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlalia.palmfactory.R;
import com.norlalia.palmfactory.module.customer.entity.CustomerDetailBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CustomerDataAdapter extends BaseAdapter {
    /**
     * The list is kept by reference, not copied. After changing it, the caller has to call
     * notifyDataSetChanged so that counts and positions stay in step.
     */
    private List<CustomerDetailBean> datas;
    private boolean isEnd = false;
    private Context mContext;
    public CustomerDataAdapter(Context context,List<CustomerDetailBean> datas) {
        this.mContext = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Because two layouts are declared, BaseAdapter requires getItemViewType to return 0 or 1;
        // any other bean type value breaks view recycling.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        CustomerDetailBean customerDetailBean = datas.get(position);
        return customerDetailBean.type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomerDetailBean customerDetailBean = datas.get(position);
        int itemViewType = getItemViewType(position);

        if (itemViewType == 0) {
            ViewHeadHolder holder;
            // A null convertView means no recycled row is available, so the layout is inflated and
            // its children are looked up once. Otherwise the holder saved in the tag is reused,
            // which works because recycled views come back for the same view type.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_customer_detail_data_layout,null,false);
                holder = new ViewHeadHolder();
                holder.tvBottomLine = convertView.findViewById(R.id.tv_bottom_line);
                holder.tvTopLine = convertView.findViewById(R.id.tv_top_line);
                holder.tvTime =  convertView.findViewById(com.emfg.dddsales.R.id.tv_time) ;
                convertView.setTag(holder);
            }else{
                holder = (CustomerDataAdapter.ViewHeadHolder) convertView.getTag();
            }
            // Heading rows always hide the top connector and show the bottom one, so the line
            // starts at the heading.
            holder.tvTopLine.setVisibility(View.INVISIBLE);
            holder.tvBottomLine.setVisibility(View.VISIBLE);
            holder.tvTime.setText(getDayStr(customerDetailBean.createtime));
        }else{
            ViewBolderHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_customer_detail_data2_layout,null,false);
                holder = new ViewBolderHolder();
                holder.tvBottomLine = convertView.findViewById(R.id.tv_bottom_line);
                holder.tvTopLine = convertView.findViewById(R.id.tv_top_line);
                holder.tvTime =  convertView.findViewById(com.emfg.dddsales.R.id.tv_time) ;
                holder.tvDataContent =  convertView.findViewById(R.id.tv_data_content) ;
                convertView.setTag(holder);
            }else{
                holder = (CustomerDataAdapter.ViewBolderHolder) convertView.getTag();
            }
            // Every detail row shows its top connector. The bottom connector is hidden when the
            // list has exactly two items, when the bean is flagged isEnd, or at the last position.
            // For example, with five items, unflagged detail rows before position 4 show both
            // lines, and position 4 shows only the top one.
            if (datas.size() == 2){
                holder.tvTopLine.setVisibility(View.VISIBLE);
                holder.tvBottomLine.setVisibility(View.INVISIBLE);
            }else if(customerDetailBean.isEnd){
                holder.tvTopLine.setVisibility(View.VISIBLE);
                holder.tvBottomLine.setVisibility(View.INVISIBLE);
            }else if(datas.size() -1 == position){
                holder.tvTopLine.setVisibility(View.VISIBLE);
                holder.tvBottomLine.setVisibility(View.INVISIBLE);
            }else{
                holder.tvTopLine.setVisibility(View.VISIBLE);
                holder.tvBottomLine.setVisibility(View.VISIBLE);
            }
            holder.tvTime.setText(getDayStr2(customerDetailBean.createtime));
            // String concatenation prints a null theme or time as the text null.
            holder.tvDataContent.setText("查看你的 《"+customerDetailBean.theme+"》 停留了"+customerDetailBean.time+"秒");
        }

        return convertView;
    }
    /**
     * Parses createtime as yyyy-MM-dd and reformats it as MM-dd; DateFormat.parse need not consume
     * the whole string, so a trailing time part is ignored. On ParseException the stack trace is
     * printed and an empty string is returned.
     */
    public String getDayStr(String date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd");
        try {
            Date format = sdf.parse(date);
            return sdf2.format(format);
        } catch (ParseException e) {
           e.printStackTrace();
        }
        return "";
    }
    /**
     * Same approach with yyyy-MM-dd HH:mm input and HH:mm output; a value lacking the time part
     * fails to parse and yields an empty string.
     */
    public String getDayStr2(String date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
        try {
            Date format = sdf.parse(date);
            return sdf2.format(format);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Holder for detail rows, caching both connector lines plus the time and content text views so
     * findViewById runs only at inflation.
     */
    static class ViewBolderHolder{
        View tvBottomLine;
        View tvTopLine;
        TextView tvTime;
        TextView tvDataContent;
    }
    static class ViewHeadHolder{
        View tvBottomLine;
        View tvTopLine;
        TextView tvTime;
    }
}
