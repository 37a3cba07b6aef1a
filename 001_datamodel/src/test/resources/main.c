/* test program */

int main(void) {
    helper(1);
}

void helper(int n) {
    n++;
}
